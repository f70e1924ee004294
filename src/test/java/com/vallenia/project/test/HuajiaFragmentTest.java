/*
 * Robolectric test of HuajiaFragment, the fourth page of the home screen's drawing pager. The test
 * stubs favorites_total with one folder, turns the pager to the page through
 * HighlightsFragmentTest.tab, waits for the folder's name and clicks it. It then checks that
 * HuagaDetailActivity2 is started with a Huaga extra named "hg" that carries the folder's id.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HuajiaFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void showsTheFoldersTheServerSentAndOpensOne() {
        server.server.respond("AndroidApi/favorites.php?m=favorites_total", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"8\",\"userid\":\"4\",\"nickname\":\"画家乙\",\"name\":\"花鸟画夹\",\"number\":\"2\",\"thumb\":\"\"}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // Position 3 of the pager holds the folders page.
        View page = HighlightsFragmentTest.tab(home, 3, HuajiaFragment.class);
        StubServerRule.waitFor("the folder", () -> StartApp.visibleTexts(page).contains("花鸟画夹"));

        List<String> texts = StartApp.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("花鸟画夹"));
        page.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HuagaDetailActivity2.class.getName(), started.getComponent().getClassName());
        // The folder reaches the detail screen as a serializable Huaga under "hg" with id 8 from
        // the stub.
        assertEquals("8", ((Huaga) started.getSerializableExtra("hg")).getId());
    }
}
