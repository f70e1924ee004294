/*
 * Tests UserListActivity, which lists the visitors who share one interest. It is reached from the
 * visitor section of UserDetailActivity for user 10009, whose detail reply is given one interest,
 * 油画. The test checks the friends.php interest request, the toolbar title built from the interest
 * name, and the visitor shown. Without a url extra the screen finishes at once.
 */
package com.vallenia.project.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.testuser.UserDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromAVisitorInterestAndListsThoseVisitors() {
        // One visitor, 画家甲, is returned for the interest.
        server.server.respond("AndroidApi/friends.php?m=interest", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"list\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[]}]}}");
        // The user id is 10009, plus two fragments of the detail reply. The second carries one
        // interest named 油画 with count 1, and that interest becomes the row tapped below.
        UserDetailActivity user = UserDetailActivityTest.open(server, "10009",
                "\"interest\":[]", "\"interest\":[{\"name\":\"油画\",\"count\":1,\"list\":[\"\"]}]");
        ListView lv = (ListView) user.findViewById(R.id.v_user_visitor).findViewById(R.id.lv);
        StubServerRule.waitFor("the visitors by interest", () -> lv.getChildCount() > 0);
        // Tapping the first visitor row starts UserListActivity; its intent is built below.
        lv.getChildAt(0).findViewById(R.id.ll_content).performClick();

        Activity activity = Robolectric.buildActivity(UserListActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the visitors", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("画家甲"));

        StubServer.Request request = server.request("AndroidApi/friends.php?m=interest");
        // The request carries the viewed user's id and the tapped interest's name.
        assertEquals("10009", request.param("userid"));
        assertEquals("油画", request.param("name"));
        // The title is built from the interest name: 对油画感兴趣的访客.
        assertEquals("对油画感兴趣的访客", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("画家甲"));
    }

    @Test
    public void withoutAUrlItCloses() {
        // Only userid is given and no url, so the screen closes during setup.
        Activity activity = Robolectric.buildActivity(UserListActivity.class, new Intent().putExtra("userid", "9")).setup().get();

        assertTrue(activity.isFinishing());
    }

}
