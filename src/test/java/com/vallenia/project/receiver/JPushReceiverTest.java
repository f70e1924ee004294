/*
 * Exercises the push receiver by broadcasting intents shaped like push-service deliveries and
 * watching what the app does. It counts and announces system messages, stores chat messages, and
 * picks which screens to start when a notification is opened. push builds the broadcasts, and
 * topActivity fakes the task list the receiver reads to tell whether the app is in front.
 * lastBroadcast and the shadow application's started-activity queue record the outcomes. The
 * receiver works asynchronously, so each test waits on a visible result before asserting.
 */
package com.vallenia.project.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.testpersonalcenter.message.SystemMessageActivity2;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.home.HomeActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.MessageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A chat push whose inner content carries a message from user 7 to user 42. The
     * opened-notification tests expect user 7's id and name to reach the chat screen as tUserid
     * and tUsername.
     */
    private static final String CHAT = "{\"type\":\"chat\",\"content\":{\"errorCode\":\"0\",\"data\":{\"userid\":\"7\","
            + "\"tuserid\":\"42\",\"username\":\"画家甲\",\"content\":\"你好\",\"timestamp\":\"1700000000\"}}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A push as the push service broadcasts it to the app. */
    private void push(String action, String extras) {
        Intent intent = new Intent(action);
        // The app's package name goes in as the category, the way push broadcasts are addressed to
        // one app.
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(intent);
    }

    /** The screen on top of the most recent task, as the receiver asks the system for it. */
    private void topActivity(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        // Replaces the task list the shadowed ActivityManager returns, so the receiver sees one
        // task with the given component on top. Tests that skip this call leave the shadow's
        // default list, which the last test treats as the app having no task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void waitForAStartedScreen() {
        StubServerRule.waitFor("a started screen", () -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /**
     * Walks every broadcast sent so far and keeps the last one with the action, or null if none.
     * Later matches overwrite earlier ones, so the most recent announcement wins.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void receivedSystemMessageIsCountedAndMarksTheHomeFeed() {
        // The home screen checks for updates as it opens. Versioncode 1 is the answer that leads
        // to no update offer, so no dialog covers the feed.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"sysmsg\"}");
        StubServerRule.waitFor("the home feed marked", () -> home.findViewById(R.id.v_has_message).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, home.findViewById(R.id.v_has_message).getVisibility());
        assertTrue(MessageUtil.hasUnread(app, "msg_system"));
        // The type extra tells listeners which kind of message arrived, here msg_system for a
        // sysmsg push.
        assertEquals("msg_system", lastBroadcast("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION")
                .getStringExtra("type"));
    }

    @Test
    public void receivedChatMessageIsStoredAndAnnounced() {
        // The app's own main screen is on top, so no chat screen is showing for the receiver to
        // notify.
        topActivity(app.getPackageName(), Home2Activity.class.getName());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, CHAT);
        StubServerRule.waitFor("the announcement", () -> lastBroadcast("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION") != null);

        List<ChatMessage> stored = DataSupport.findAll(ChatMessage.class);
        assertEquals("你好", stored.get(0).getContent());
        assertEquals("msg_chat", lastBroadcast("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION")
                .getStringExtra("type"));
        // No chat-screen broadcast is expected, because the screen on top is the main screen, not
        // a chat.
        assertEquals(null, lastBroadcast("com.atrwall.project.jpush.ChatActivity.MESSAGE_RECEIVED_ACTION"));
    }

    @Test
    public void openedNotificationSendsAGuestToLogin() {
        // No signIn call is made here, so the receiver handles the opened notification for a
        // guest.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"sysmsg\"}");
        waitForAStartedScreen();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts screens from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openedNotificationOpensItsScreenOverTheMainScreenWhenTheAppIsBehind() {
        server.signIn("42", "小明");
        // Clearing the queue means only starts caused by the pushes below are read.
        shadowOf(app).clearNextStartedActivities();
        topActivity(app.getPackageName(), Home2Activity.class.getName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"sysmsg\"}");
        waitForAStartedScreen();
        assertEquals(SystemMessageActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A foreign launcher on top stands for the app being in the background. The receiver then
        // queues the chat screen first and the main screen second, as the two reads below expect.
        topActivity("com.other.launcher", "com.other.launcher.Home");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, CHAT);
        waitForAStartedScreen();
        Intent chat = shadowOf(app).getNextStartedActivity();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Home2Activity.class.getName(), home.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra("tUserid"));
        assertEquals("画家甲", chat.getStringExtra("tUsername"));
    }

    @Test
    public void chatPushWhileTheAppHasNoTaskOpensOverTheMainScreen() {
        server.signIn("42", "小明");
        shadowOf(app).clearNextStartedActivities();
        // no task of the app: the system lists none
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, CHAT);
        // Waiting for the announcement makes sure the received push is fully handled before the
        // opened one follows.
        StubServerRule.waitFor("the announcement", () -> lastBroadcast("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION") != null);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, CHAT);
        waitForAStartedScreen();
        assertEquals(ChatActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Home2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
