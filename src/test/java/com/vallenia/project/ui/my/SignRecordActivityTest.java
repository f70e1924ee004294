/*
 * Robolectric test that opens the sign-in record screen through the points entry of the My tab,
 * with two stubbed records sent oldest first. It checks that the request carried user 42 and that
 * the later record comes before the earlier one in the visible texts.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignRecordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromThePointsAndListsTheRecordsNewestFirst() {
        // The server sends signtime 1 and then signtime 2, and the screen must show them in
        // reverse order.
        SignRecordActivity activity = open("[{\"typeid\":\"1\",\"signtime\":\"1\",\"addtime\":\"05-01 签到\"},"
                + "{\"typeid\":\"1\",\"signtime\":\"2\",\"addtime\":\"05-02 签到\"}]");
        StubServerRule.waitFor("the records", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("05-01 签到"));

        assertEquals("42", server.request("AndroidApi/sign.php?m=sign_record").param("userid"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // indexOf gives -1 for a missing text, so the >= 0 check keeps an absent later record from
        // passing the order test.
        assertTrue(texts.toString(), texts.indexOf("05-02 签到") >= 0 && texts.indexOf("05-02 签到") < texts.indexOf("05-01 签到"));
    }

    private SignRecordActivity open(String list) {
        server.server.respond("AndroidApi/sign.php?m=sign_record", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":" + list + "}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        // The entry here is the points row, not a text entry as in the other My tests.
        home.findViewById(R.id.ll_point).performClick();
        SignRecordActivity activity = Robolectric.buildActivity(SignRecordActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return activity;
    }

}
