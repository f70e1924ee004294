/*
 * Drives the message screen under Robolectric against a stub server, signed in as user 42 in all
 * tests but the last. Each test reaches MessageActivity the way the app does: it clicks a
 * MessageNotificationView in a bare host activity and builds the activity from the intent that the
 * click starts. Tests feed the screen data in one of three ways: chat messages saved locally,
 * broadcasts and JPush-style notification intents, or canned server answers. They then check the
 * texts the screen shows and the screen it starts. Dots read across freshly built screens and
 * icons show that read and unread marks last beyond any one view.
 */
package com.vallenia.project.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.util.ChatMessageUtil;
import com.vallenia.project.util.MessageUtil;
import com.vallenia.project.widget.MessageNotificationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own stub server. signIn and
     * respond set it up before a screen is built, and request reads back what a screen sent.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The message icon of the drawing tab opens the message screen. */
    private MessageActivity openMessages() {
        // A plain Activity is enough as host: the test needs only a context to build the view in
        // and a shadow that catches the started intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built in code with no attribute set and clicked directly; it is never added
        // to the host's layout.
        new MessageNotificationView(host, null).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails at once if the icon starts another screen, before a wrong activity is built.
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so what the screen shows on opening is in place
        // when this returns.
        return Robolectric.buildActivity(MessageActivity.class, started).setup().get();
    }

    /** Clicks a category of the message screen and opens the list it starts. */
    private <T extends Activity> T openCategory(int categoryId, Class<T> screen) {
        // Each call opens a fresh message screen, so the category click always starts from its
        // first state.
        MessageActivity messages = openMessages();
        messages.findViewById(categoryId).performClick();
        // getNextStartedActivity consumes the intent, so a later call sees only screens started
        // after this one.
        Intent started = shadowOf(messages).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Returns the visible strings of the whole window; callers use List.contains, which matches a
     * whole string only, not a part of a longer one.
     */
    private static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void messageScreenListsStoredConversationsAndOpensTheChat() {
        server.signIn("42", "小明");
        // A message from user 7 to the signed-in user 42 is saved locally before the screen opens,
        // and no server answer is stubbed, so the list has to come from local storage.
        ChatMessage received = new ChatMessage();
        received.setUserid("7");
        received.setTuserid("42");
        received.setUsername("画友七");
        received.setContent("你好");
        received.setType("1");
        received.setTime("10:00");
        received.setTimestamp("1");
        ChatMessageUtil.saveMsg(received, false);

        MessageActivity messages = openMessages();
        List<String> shown = texts(messages);
        // Passing the list's text as the message prints every visible string when the check fails.
        assertTrue(shown.toString(), shown.contains("画友七"));
        assertTrue(shown.contains("你好"));
        assertTrue(shown.contains("1"));

        messages.findViewById(R.id.rl_content).performClick();
        Intent chat = shadowOf(messages).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens for the other party, user 7, not for the signed-in user 42.
        assertEquals("7", chat.getStringExtra("tUserid"));
    }

    @Test
    public void pushedCategoryShowsItsDotAndTheClickClearsIt() {
        server.signIn("42", "小明");
        MessageActivity messages = openMessages();
        // Read before any broadcast, so the test also shows that the dot starts hidden.
        View dot = messages.findViewById(R.id.v_comment_message);
        assertEquals(View.GONE, dot.getVisibility());

        // Sent to the whole application; the open screen picks it up by this action, and the type
        // msg_comment lights the comment category's dot.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION").putExtra("type", "msg_comment"));
        // The broadcast arrives asynchronously, so the test polls rather than asserting straight
        // after sending.
        StubServerRule.waitFor("the dot of the pushed category", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());

        messages.findViewById(R.id.fl_comment_message).performClick();
        // No wait here: the click itself hides the dot.
        assertEquals(View.GONE, dot.getVisibility());
    }

    /** A push of the given type as the push service broadcasts it to the app. */
    private static void push(String type) {
        // Mimics a notification-received broadcast. The category limits it to this app's package,
        // and the extra holds a JSON object with the given type, so push("0") sends {"type":"0"}.
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The dot of a message icon as a screen shows it. */
    private static int iconDot() {
        // A new host and a new view on each call, so the returned visibility comes from stored
        // unread state read when the view is built, not from an earlier view.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return new MessageNotificationView(host, null).findViewById(R.id.v_has_message).getVisibility();
    }

    @Test
    public void openedCategoriesStayReadAndTheIconDotGoesOnceAllAreRead() {
        server.signIn("42", "小明");
        // Three pushes of different types; by the checks below, they leave the comment and custom
        // categories unread.
        push("message");
        push("0");
        push("1");
        // Polls on the custom category's unread flag as the sign that the pushes were handled; the
        // checks below then read the state without waiting.
        StubServerRule.waitFor("the pushes counted", () -> MessageUtil.hasUnread(RuntimeEnvironment.getApplication(), "msg_custom"));

        // Marks the comment category read on one screen; the screen built next shows whether that
        // mark survives.
        openMessages().findViewById(R.id.fl_comment_message).performClick();
        MessageActivity reopened = openMessages();
        assertEquals(View.GONE, reopened.findViewById(R.id.v_comment_message).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.v_custom_message).getVisibility());
        // One category still unread keeps the icon's dot on.
        assertEquals(View.VISIBLE, iconDot());

        reopened.findViewById(R.id.fl_custom_message).performClick();
        assertEquals(View.GONE, openMessages().findViewById(R.id.v_custom_message).getVisibility());
        // With both categories read, the icon's dot goes, so none of the three pushes left any
        // other category unread.
        assertEquals(View.GONE, iconDot());
    }

    @Test
    public void commentMessagesShowWhatTheServerSent() {
        server.signIn("42", "小明");
        // AndroidApi answers use errorCode "0" for success, while the shop endpoints in later
        // tests use "000000".
        server.server.respond("AndroidApi/other.php?m=commentinformation", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"1\",\"userid\":\"7\",\"nickname\":\"画友七\",\"isalt\":\"0\",\"catid\":\"6\",\"title\":\"山水\","
                + "\"content\":\"画得真好\",\"addtime\":\"2024-01-02\"}]}");

        CommentMessageActivity screen = openCategory(R.id.fl_comment_message, CommentMessageActivity.class);
        // The list loads after setup returns, so the test polls for the sent content before it
        // checks the request.
        StubServerRule.waitFor("the comment messages", () -> texts(screen).contains("画得真好"));

        // Read only after the list shows, so the request has been sent; tuserid is the signed-in
        // 42, and the first load asks for page 1.
        StubServer.Request request = server.request("AndroidApi/other.php?m=commentinformation");
        assertEquals("42", request.param("tuserid"));
        assertEquals("1", request.param("page"));
        assertTrue(texts(screen).toString(), texts(screen).contains("画得真好"));
        assertTrue(texts(screen).contains("画友七"));
    }

    @Test
    public void copyMessagesShowWhatTheServerSent() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=copysinformation", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"1\",\"userid\":\"8\",\"nickname\":\"临摹者\",\"title\":\"竹\",\"newsid\":\"3\",\"copysid\":\"4\","
                + "\"addtime\":\"2024-02-03\"}]}");

        CopyMessageActivity screen = openCategory(R.id.fl_copy_message, CopyMessageActivity.class);
        StubServerRule.waitFor("the copy messages", () -> texts(screen).contains("临摹者"));

        assertEquals("42", server.request("AndroidApi/other.php?m=copysinformation").param("tuserid"));
        assertTrue(texts(screen).toString(), texts(screen).contains("临摹者"));
        // The addtime value is shown exactly as it was sent.
        assertTrue(texts(screen).contains("2024-02-03"));
    }

    @Test
    public void customMessagesShowWhatTheShopSent() {
        server.signIn("42", "小明");
        // Custom and free-draw messages share this shop endpoint; only the state parameter tells
        // them apart, 1 here and 2 in the free-draw test.
        server.server.respond("shop/message/list.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"timestamp\":\"99\","
                + "\"messageList\":[{\"title\":\"定制已接单\",\"content\":\"画师已开始创作\"}]}");

        CustomMessageActivity screen = openCategory(R.id.fl_custom_message, CustomMessageActivity.class);
        StubServerRule.waitFor("the custom messages", () -> texts(screen).contains("定制已接单"));

        StubServer.Request request = server.request("shop/message/list.html");
        assertEquals("1", request.param("state"));
        assertTrue(texts(screen).toString(), texts(screen).contains("定制已接单"));
        assertTrue(texts(screen).contains("画师已开始创作"));
    }

    @Test
    public void freeDrawMessagesShowWhatTheShopSent() {
        server.signIn("42", "小明");
        server.server.respond("shop/message/list.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"timestamp\":\"99\","
                + "\"messageList\":[{\"name\":\"画友九\",\"fromName\":\"荷花\",\"content\":\"想学这幅\"}]}");

        FreeDrawMessageActivity screen = openCategory(R.id.fl_free_draw_message, FreeDrawMessageActivity.class);
        StubServerRule.waitFor("the free draw messages", () -> texts(screen).contains("想学这幅"));

        assertEquals("2", server.request("shop/message/list.html").param("state"));
        // The row shows fromName behind a fixed prefix, so "荷花" is expected as "评论了：荷花".
        assertTrue(texts(screen).toString(), texts(screen).contains("评论了：荷花"));
        assertTrue(texts(screen).contains("想学这幅"));
    }

    @Test
    public void refusedShopListShowsTheShopMessage() {
        server.signIn("42", "小明");
        // A shop answer with a non-success errorCode and no messageList; the screen shows its
        // errorMsg as a toast.
        server.server.respond("shop/message/list.html",
                "{\"errorCode\":\"100001\",\"errorMsg\":\"请重新登录\",\"timestamp\":\"99\"}");

        openCategory(R.id.fl_custom_message, CustomMessageActivity.class);
        StubServerRule.waitFor("the shop's refusal", () -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLoginTheMessageScreenSendsToLogin() {
        // Unlike every other test here, no signIn.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MessageNotificationView(host, null).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Checked straight after setup, with no wait: the screen finishes itself during opening
        // and starts the login screen.
        assertTrue(messages.isFinishing());
        assertEquals(com.vallenia.project.ui.login.LoginActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
