/*
 * Checks the certification form reached from the My tab. It loads the user's certification info,
 * fills the form from it and submits it. When too few works are published, it shows a requirement
 * dialog instead of the form. open wraps the given JSON members in a success answer before the
 * home screen is built. Tests that expect the form wait with waitForTheForm, which polls for the
 * name that both form tests send.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAuthActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyFilledWithTheSentInfoAndSubmitsIt() {
        // Counts of 2 paintings and 6 works lead to the form rather than the requirement dialog.
        MyAuthActivity activity = open("\"painting_count\":\"2\",\"copys_count\":\"6\",\"iscard\":\"2\","
                + "\"images\":\"http://img.app.example/me.jpg\",\"price\":\"100-200\",\"name\":\"张三\",\"qq\":\"123\","
                + "\"weixin\":\"zs\",\"specialty\":[\"人物\",\"山水\"],\"specialtyid\":[\"3\",\"4\"],"
                + "\"province\":\"浙江\",\"city\":\"杭州\",\"area\":\"西湖\"");
        waitForTheForm(activity);

        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // Specialty names are joined with commas.
        assertEquals("人物,山水", ((EditText) activity.findViewById(R.id.et_server_type)).getText().toString());
        // Province, city and area are joined with spaces.
        assertEquals("浙江 杭州 西湖", ((EditText) activity.findViewById(R.id.et_city)).getText().toString());
        assertEquals("认证信息已提交，青木将尽快进行审核", ((TextView) activity.findViewById(R.id.tv_review_info)).getText().toString());

        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        StubServerRule.waitFor("the submitted info's answer", () -> "认证信息已提交，青木将尽快进行审核".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=authen");
        // The photo URL sent is the loaded one, so an untouched form sends the loaded photo again.
        assertEquals("http://img.app.example/me.jpg", request.param("images"));
        assertEquals("张三", request.param("name"));
        assertEquals("杭州", request.param("city"));
        assertEquals("认证信息已提交，青木将尽快进行审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewPublishedWorksShowTheRequirementInstead() {
        // With counts of 0 and 3, the screen shows a dialog that names both counts, so no form
        // wait is made.
        open("\"painting_count\":\"0\",\"copys_count\":\"3\"");
        Dialog dialog = StubServerRule.awaitDialog("0 篇画谱 + 3 篇作品");

        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.materialdialog_message)).getText().toString().contains("0 篇画谱 + 3 篇作品"));
    }

    @Test
    public void aFormWithoutPhotoIsNotSent() {
        // Counts of 1 and 5 still get the form, but the empty images value leaves it without a
        // photo.
        MyAuthActivity activity = open("\"painting_count\":\"1\",\"copys_count\":\"5\",\"images\":\"\",\"name\":\"张三\",\"specialty\":[],\"specialtyid\":[]");
        waitForTheForm(activity);

        activity.findViewById(R.id.iv_toolbar_menu).performClick();

        // The photo check stops the submit and shows this toast.
        assertEquals("请上传上半身照片", ShadowToast.getTextOfLatestToast());
    }

    private MyAuthActivity open(String info) {
        // The members are placed inside the data object unescaped, so they must be valid JSON
        // members without the enclosing braces.
        server.server.respond("AndroidApi/user.php?m=authen_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{" + info + "}}");
        server.signIn("42", "小明");
        // The update endpoint is given an answer before the home screen is built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_auth).performClick();
        return Robolectric.buildActivity(MyAuthActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void waitForTheForm(MyAuthActivity activity) {
        // Every caller must have sent this name in its info, or the poll never succeeds.
        StubServerRule.waitFor("the form filled with the sent info",
                () -> "张三".equals(((EditText) activity.findViewById(R.id.et_name)).getText().toString()));
    }
}
