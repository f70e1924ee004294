/*
 * Tests the user profile screen. open() registers a one-row like list and a profile response, taps
 * that row and builds the profile from the intent it starts. It then waits for the bottom bar. The
 * tests cover the shown fields and the follow and fans actions, early finish on a short id and the
 * error layout on a failed load. They also cover chat as a member versus a non-member, the
 * messages for a missing recruit or website, and when the resume entry opens the resume centre.
 */
package com.vallenia.project.testuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.ResumeCenterActivity;
import com.vallenia.project.ui.chat.ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aLikersRowOpensTheProfileWithWhatTheServerSent() {
        server.signIn("10042", "小明");
        // These pairs add one painting, one interest with one entry, and two respondents named in
        // the nickname list.
        UserDetailActivity user = open(server, "10007",
                "\"paint_list\":[]", "\"paint_list\":[{\"id\":\"51\",\"title\":\"春山\",\"thumb\":\"\",\"issell\":\"1\"}]",
                "\"interest\":[]", "\"interest\":[{\"name\":\"水彩\",\"count\":1,\"list\":[\"\"]}]",
                "\"respondents_count\":0", "\"respondents_count\":2",
                "\"respondents_nickname\":[]", "\"respondents_nickname\":[\"甲\",\"乙\"]");

        // server.request returns the recorded profile request, whose userid parameter must be the
        // id from the like-list row.
        StubServer.Request request = server.request("AndroidApi/mtx_user.php?m=change");
        assertEquals("10007", request.param("userid"));
        assertEquals("画家甲", ((TextView) user.findViewById(R.id.tv_title)).getText().toString());
        List<String> texts = StartApp.visibleTexts(user.getWindow().getDecorView());
        // "34" is fans_number, the painting title appears inside 《》, and the respondents count of
        // 2 is shown in the common-follower text.
        assertTrue(texts.toString(), texts.contains("油画") && texts.contains("34") && texts.contains("《春山》")
                && texts.contains("水彩") && texts.contains("2位共同关注人"));
        // introduce arrives as "<p>画山水</p>" and is shown without the tags. trim removes any
        // surrounding whitespace.
        assertEquals("画山水", ((TextView) user.findViewById(R.id.tv_introduce)).getText().toString().trim());
        assertEquals(View.VISIBLE, user.findViewById(R.id.v_user_bottombar).getVisibility());

        user.findViewById(R.id.iv_follow_add).performClick();
        // awaitRequest is used because the follow request is sent after the click rather than at
        // once.
        assertEquals("10007", server.awaitRequest("AndroidApi/other.php?m=follow").param("tuserid"));
        user.findViewById(R.id.ll_fans_num).performClick();
        Intent fans = shadowOf(user).getNextStartedActivity();
        assertEquals(UserFriendListActivity2.class.getName(), fans.getComponent().getClassName());
        // The fans entry starts the friend list with the title "粉丝".
        assertEquals("粉丝", fans.getStringExtra("title"));
    }

    @Test
    public void aShortIdClosesAtOnceAndAFailedLoadShowsTheErrorLayout() {
        // An id of one character makes the screen finish without requesting the profile.
        UserDetailActivity shortId = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("id", "7")).setup().get();
        // settle gives any request time to go out, so the null check below is meaningful.
        StubServerRule.settle(300);
        assertTrue(shortId.isFinishing());
        assertNull(server.request("AndroidApi/mtx_user.php?m=change"));

        // From here the server is stopped, so the next profile request fails.
        server.server.stop();
        UserDetailActivity failed = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("id", "10007")).setup().get();
        StubServerRule.waitFor("the failed load", () -> failed.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.error_layout).getVisibility());
        // On failure the error layout shows and the scroll view sv is hidden.
        assertEquals(View.GONE, failed.findViewById(R.id.sv).getVisibility());
    }

    @Test
    public void chatOpensForAMemberAndAsksOthersToVerify() {
        server.signIn("10042", "小明");
        // iscard 3 counts as verified for chat. Profile 10008 below keeps the default 0.
        UserDetailActivity member = open(server, "10007", "\"iscard\":0", "\"iscard\":3");
        member.findViewById(R.id.ll_chat).performClick();
        Intent chat = shadowOf(member).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10007", chat.getStringExtra("tUserid"));

        UserDetailActivity other = open(server, "10008");
        other.findViewById(R.id.ll_chat).performClick();
        // A non-verified profile starts nothing and asks in a dialog whether to verify first.
        assertNull(shadowOf(other).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("您尚未认证，认证后才可以聊天，是否去认证？"));
    }

    @Test
    public void theBottomBarTellsWhatTheOtherUserLacks() {
        // Replacing the website URL with empty text clears the website field. isresume stays
        // false, so both entries answer with a message instead of opening a screen.
        UserDetailActivity user = open(server, "10007", "http://site.example/a", "");
        user.findViewById(R.id.ll_recruit).performClick();
        assertEquals("TA还没有发布招聘信息！", dialogMessage());
        user.findViewById(R.id.ll_website).performClick();
        assertEquals("TA还没有填写网址！", dialogMessage());
        assertNull(shadowOf(user).getNextStartedActivity());
    }

    @Test
    public void theResumeEntryOpensTheResumeCentreForTheOwnerAndForAUserWithAResume() {
        server.signIn("10042", "小明");
        // Signed in as 10042 and viewing 10042, so the resume entry opens the owner's own resume
        // centre with its edit button visible.
        UserDetailActivity own = open(server, "10042");
        own.findViewById(R.id.ll_resume).performClick();
        ResumeCenterActivity resume = Robolectric.buildActivity(ResumeCenterActivity.class,
                shadowOf(own).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the resume page", () -> shadowOf((WebView) resume.findViewById(R.id.wv)).getLastLoadedUrl() != null);
        assertEquals("https://test-web.app-service.example/u/newResume/10042",
                shadowOf((WebView) resume.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, resume.findViewById(R.id.tv_preview).getVisibility());

        // isrecruit false on another user's profile shows the no-resume message and starts
        // nothing.
        UserDetailActivity none = open(server, "10007");
        none.findViewById(R.id.ll_resume).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
        assertEquals("TA还没有简历！", dialogMessage());

        // isrecruit true makes the resume entry open the resume centre with this user's id.
        UserDetailActivity other = open(server, "10008", "\"isrecruit\":false", "\"isrecruit\":true");
        other.findViewById(R.id.ll_resume).performClick();
        Intent started = shadowOf(other).getNextStartedActivity();
        assertEquals(ResumeCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10008", started.getStringExtra("id"));
    }

    private static String dialogMessage() {
        // This reads the message of the latest alert dialog. If none was shown, the call throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The share icon of the title bar (the layout wires it to shareClick, it has no id). */
    static void tapShare(UserDetailActivity user) {
        ((ViewGroup) user.findViewById(R.id.tv_title).getParent()).getChildAt(2).performClick();
    }

    /** The profile the stand-in sends for this user, with each pair of texts replaced (old, new). */
    static String detail(String userid, String... changes) {
        // Defaults here are richer than in the recruit helper: a tagged introduce, a website and
        // non-zero counts, which the assertions above rely on.
        String detail = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"userid\":\"" + userid
                + "\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":0,\"characte\":\"油画\","
                + "\"introduce\":\"<p>画山水</p>\",\"website\":\"http://site.example/a\",\"follow_number\":\"12\","
                + "\"fans_number\":\"34\",\"respond_number\":\"5\",\"visit_number\":\"6\",\"zambia\":\"9\","
                + "\"iszambia\":false,\"isfollow\":false,\"isrecruit\":false,\"isresume\":false,\"isactivity\":false,"
                + "\"zambia_list\":[],\"paint_list\":[],\"copys_list\":[],\"interest\":[],"
                + "\"respondents_list\":{\"respondents_count\":0,\"respondents_portrait\":\"\",\"respondents_nickname\":[]},"
                + "\"visit_list\":{\"visit_count\":0,\"visit_portrait\":\"\",\"visit_nickname\":[]}}}";
        // changes holds (old, new) pairs, and each replace swaps every occurrence of old. An
        // odd-length array fails on its last index.
        for (int i = 0; i < changes.length; i += 2) {
            detail = detail.replace(changes[i], changes[i + 1]);
        }
        return detail;
    }

    /**
     * Opens the profile as the app does from a row of a like list (UserLikeListActivity, whose rows start
     * UserDetailActivity), with the stand-in answering the profile request.
     */
    public static UserDetailActivity open(StubServerRule server, String userid, String... changes) {
        // The like list has one row whose userid is the profile id, so tapping that row opens this
        // profile.
        server.server.respond("AndroidApi/mtx_other.php?m=was_zambia_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"userid\":\"" + userid + "\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\","
                + "\"groups\":[],\"isfollow\":false}]}");
        server.server.respond("AndroidApi/mtx_user.php?m=change", detail(userid, changes));
        // 10099 is only the owner of the like list. The profile id comes from the row in the
        // response.
        UserLikeListActivity likes = Robolectric.buildActivity(UserLikeListActivity.class,
                new Intent().putExtra("userid", "10099")).setup().get();
        // This waits until the row has rendered and can be clicked.
        StubServerRule.waitFor("the likers", () -> likes.findViewById(R.id.rv).findViewById(R.id.fl_content) != null);
        likes.findViewById(R.id.rv).findViewById(R.id.fl_content).performClick();
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(likes).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the profile", () -> user.findViewById(R.id.v_user_bottombar).getVisibility() == View.VISIBLE);
        return user;
    }

    public static StubServer.Request request(StubServerRule server, String route) {
        // Returns the recorded request for the route, or null when none was made.
        return server.request(route);
    }
}
