/*
 * Checks the knowledge tab of the material screen: the web view loads the page for material m5,
 * and once page loading is reported finished the screen requests five comments, shows the answered
 * one and offers a send button. That button must start SendMaterialCommentActivity with the
 * material as a serializable extra.
 */
package com.vallenia.project.testknowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.ui.knowledge.SendMaterialCommentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KnowledgeItemFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheArticleThenItsCommentsAndOffersToComment() throws Exception {
        // One comment on the material; its content is the text awaited below.
        server.server.respond("AndroidApi/publicedit.php?m=publicedit_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"list\":[{\"id\":\"c1\",\"userid\":\"9\",\"nickname\":\"老王\",\"portrait\":\"\","
                + "\"inputtime\":\"1500000000\",\"content\":\"颜色很正\",\"zambia\":\"0\",\"iszambia\":false}]}}");
        MaterialDetail2Activity activity = MaterialDetail2ActivityTest.open(server);
        // The web view is the first child of fl_wv rather than a view with its own id.
        WebView wv = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);
        // The loaded URL ends in the material id m5 from goMaterialsInfo.
        assertEquals("https://test-web.paintshare.example/materials/info/m5", shadowOf(wv).getLastLoadedUrl());

        // Robolectric loads no pages, so onPageFinished is invoked by hand on the screen's
        // WebViewClient; the comments are awaited only after this call.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        StubServerRule.waitFor("the comments", () -> StartApp.visibleTexts(activity.findViewById(R.id.clv)).contains("颜色很正"));

        StubServer.Request sent = server.request("AndroidApi/publicedit.php?m=publicedit_list");
        assertEquals("m5", sent.param("newsid"));
        // The comment list is asked for in pages of 5 for material m5.
        assertEquals("5", sent.param("pagesize"));
        // The message shows every visible text in the list if the comment is missing.
        assertTrue(StartApp.visibleTexts(activity.findViewById(R.id.clv)).toString(),
                StartApp.visibleTexts(activity.findViewById(R.id.clv)).contains("颜色很正"));
        // The send button must be visible once the comments are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_send).getVisibility());

        activity.findViewById(R.id.fl_send).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendMaterialCommentActivity.class.getName(), started.getComponent().getClassName());
        // The "material" extra is an IntelligentMaterialChild whose id is m5.
        assertEquals("m5", ((IntelligentMaterialChild) started.getSerializableExtra("material")).getId());
    }
}
