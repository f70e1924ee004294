/*
 * Checks the work-upload form reached from a draw's copies page. DrawDetailActivityTest helpers
 * open a draw detail and call its web page's "uploadZuopin" bridge with draw 7 and category 4. The
 * intent that call produces starts SendOpusActivity, whose WebView must load the URL that
 * NetWorkUtil builds from those values. The form's "androidJs" interface then asks for a related
 * draw, and the picked id and name are pushed back into the page as a javascript: URL.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.relatedraw.SelectRelateDrawActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.testdrawdetails.fragment.DrawWorkFragment;
import com.vallenia.project.util.NetWorkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Sending a work through the web form, with the draw it relates to picked on another screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendOpusActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void loadsTheFormAndHandsItThePickedDraw() throws Exception {
        server.signIn("42", "小明");
        // "0" is the second argument DrawDetailActivityTest.open takes for the draw detail.
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        // the copies page of the draw (id 7, category 4) offers to upload a work
        SendOpusActivity send = Robolectric.buildActivity(SendOpusActivity.class, DrawDetailActivityTest.callPage(
                DrawDetailActivityTest.webView(detail, DrawWorkFragment.class), "uploadZuopin", "7", "4")).setup().get();

        // The WebView is the first child of v_upload_web and is not found by its own id.
        WebView form = (WebView) ((ViewGroup) send.findViewById(R.id.v_upload_web)).getChildAt(0);
        // getSendDrawOpusUrl takes ("4", "7"), the reverse of the order passed to the bridge.
        assertEquals(NetWorkUtil.getSendDrawOpusUrl("4", "7"), shadowOf(form).getLastLoadedUrl());

        // The interface is reached only as an Object, so the bridge method is called by
        // reflection, as the page's script would call it.
        Object js = shadowOf(form).getJavascriptInterface("androidJs");
        js.getClass().getMethod("getPaintInfo", String.class, String.class).invoke(js, "1", "2");
        // Asking for paint info starts SelectRelateDrawActivity2 for a result.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(SelectRelateDrawActivity2.class.getName(), pick.intent.getComponent().getClassName());
        // The name contains an apostrophe to check how it is quoted in the script.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("drawId", "31").putExtra("drawName", "荷'花"));
        StubServerRule.waitFor("the picked draw to reach the form",
                () -> shadowOf(form).getLastLoadedUrl().startsWith("javascript:getPaintInfo"));
        // The apostrophe is escaped as \' so the single-quoted string stays intact, and "2" from
        // the page's call comes back as the last argument.
        assertEquals("javascript:getPaintInfo('31','荷\\'花','2')", shadowOf(form).getLastLoadedUrl());
    }
}
