package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.test.relatedraw.SelectRelateDrawActivity2;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.widget.draw.DrawOpusView;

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
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        DrawOpusView opus = new DrawOpusView(detail, null);
        opus.setData(new Gson().fromJson("{\"id\":\"31\",\"ficationid\":\"4\",\"title\":\"荷花\",\"copys\":\"1\","
                + "\"copys_list\":[{\"id\":\"61\",\"userid\":\"5\",\"thumb\":\"\",\"content\":\"临摹\"}]}", DrawDetail.class));
        opus.findViewById(R.id.fl_send_opus).performClick();
        SendOpusActivity send = Robolectric.buildActivity(SendOpusActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        WebView form = (WebView) ((ViewGroup) send.findViewById(R.id.v_upload_web)).getChildAt(0);
        assertEquals(NetWorkUtil.getSendDrawOpusUrl("4", "31"), shadowOf(form).getLastLoadedUrl());

        Object js = shadowOf(form).getJavascriptInterface("androidJs");
        js.getClass().getMethod("getPaintInfo", String.class, String.class).invoke(js, "1", "2");
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(SelectRelateDrawActivity2.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("drawId", "31").putExtra("drawName", "荷'花"));
        StubServerRule.settle(200);
        assertEquals("javascript:getPaintInfo('31','荷\\'花','2')", shadowOf(form).getLastLoadedUrl());
    }
}
