/*
 * Simulates opening a follow push notification and checks the notices screen it leads to. The test
 * registers a running task whose top activity is the home screen, broadcasts a JPush
 * opened-notification intent of type follow, and builds whatever activity the app starts in
 * response. On the notices screen it checks the first-page request and the follower's name and
 * message. It then checks that tapping the row opens that follower's user detail page.
 */
package com.vallenia.project.testpersonalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoticeActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromAFollowPushWithTheNoticesAndOpensTheFollower() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/mtx_information.php?m=information_notice", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"3\",\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"type\":\"1\",\"catid\":\"\",\"newsid\":\"\","
                + "\"tuserid\":\"42\",\"ruserid\":\"0\",\"title\":\"关注了你\",\"thumb\":\"\",\"addtime\":\"2024-05-01\",\"isfollow\":false}]}");
        Application app = RuntimeEnvironment.getApplication();
        // The push receiver's choice of screen is tested against a task list, set through the
        // shadow ActivityManager, that shows the home screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), Home2Activity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The package-name category and the type in EXTRA_EXTRA are what route this broadcast to
        // the notices screen in this test.
        push.addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"follow\"}");
        app.sendBroadcast(push);
        // peek leaves the started intent queued, so getNextStartedActivity below can still take it
        // to build the screen.
        StubServerRule.waitFor("the notices screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EasyRecyclerView rv = (EasyRecyclerView) activity.findViewById(R.id.rv);
        StubServerRule.waitFor("the notices", () -> StartApp.visibleTexts(rv).contains("画家甲"));

        List<String> texts = StartApp.visibleTexts(rv);
        assertTrue(texts.toString(), texts.contains("画家甲"));
        assertTrue(texts.toString(), texts.contains("关注了你"));
        // The first load is expected to request page 1.
        assertEquals("1", server.request("AndroidApi/mtx_information.php?m=information_notice").param("page"));

        // Clicks the inner layout of the first bound row; the started intent should carry the
        // notice's sender id 7, not the recipient 42.
        rv.getRecyclerView().getChildAt(0).findViewById(R.id.layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
    }
}
