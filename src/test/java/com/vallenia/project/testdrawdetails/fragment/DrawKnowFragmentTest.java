/*
 * Checks the material page of drawing 7: DrawKnowFragment's WebView loads the painting_content
 * material URL, and a goMaterialsInfo bridge call with an id and a name opens
 * MaterialDetail2Activity with both packed into one serializable material object.
 */
package com.vallenia.project.testdrawdetails.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;

@RunWith(RobolectricTestRunner.class)
public class DrawKnowFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheMaterialPageAndOpensAMaterialThePageNames() throws Exception {
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "0");
        WebView wv = DrawDetailActivityTest.webView(activity, DrawKnowFragment.class);

        assertEquals("https://test-mall.drawapp.example/painting_content/7/material", shadowOf(wv).getLastLoadedUrl());
        // The two strings map in order to the material's id and keyname, so m5 must come back from
        // getId and 群青 from getKeyname.
        Intent started = DrawDetailActivityTest.callPage(wv, "goMaterialsInfo", "m5", "群青");
        assertEquals(MaterialDetail2Activity.class.getName(), started.getComponent().getClassName());
        // The cast requires the material extra to be an IntelligentMaterialChild; any other
        // serializable type fails here with a ClassCastException.
        IntelligentMaterialChild material = (IntelligentMaterialChild) started.getSerializableExtra("material");
        assertEquals("m5", material.getId());
        assertEquals("群青", material.getKeyname());
    }
}
