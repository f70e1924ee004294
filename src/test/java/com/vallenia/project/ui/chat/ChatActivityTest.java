/*
 * Tests the one-to-one chat screen against the stub server and the local message store. openChat
 * signs in as user 42 and stores a message from user 7 through ChatMessageUtil. It then opens
 * MessageActivity, taps its conversation row and builds ChatActivity from the started intent.
 * Before returning it waits for the first chat_list request, so stubs for chat_list must be set
 * before openChat is called. The tests cover showing history and sending, refusing empty input,
 * pushed messages delivered by broadcast, paging in ChatFindMessageActivity, and closing the
 * screen when login or partner is missing.
 */
package com.vallenia.project.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.ChatConversation;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.ui.message.MessageActivity;
import com.vallenia.project.util.ChatMessageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatActivityTest {

    /**
     * Start of a successful answer envelope; callers append the data and then the closing brace.
     */
    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";
    private static final String CHAT_LIST = "AndroidApi/chat.php?m=chat_list";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Builds one text message (type "1") as JSON; the timestamp is the time without colons, so
     * "10:02" becomes "1002", and later times give larger timestamps.
     */
    private static String message(String from, String to, String content, String time) {
        return "{\"userid\":\"" + from + "\",\"tuserid\":\"" + to + "\",\"username\":\"u" + from + "\",\"content\":\""
                + content + "\",\"type\":\"1\",\"time\":\"" + time + "\",\"timestamp\":\"" + time.replace(":", "") + "\"}";
    }

    /** Logs in, keeps a conversation with user 7 and opens it from the message screen's list. */
    private ChatActivity openChat() {
        // Signs in as user 42 with a nickname.
        server.signIn("42", "小明");
        ChatMessage stored = new ChatMessage();
        stored.setUserid("7");
        stored.setTuserid("42");
        stored.setUsername("画友七");
        stored.setContent("在吗");
        stored.setType("1");
        stored.setTimestamp("1");
        // Stored before MessageActivity is built, so the message screen has a conversation with
        // user 7 whose row can be tapped.
        ChatMessageUtil.saveMsg(stored, false);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        messages.findViewById(R.id.rl_content).performClick();
        Intent started = shadowOf(messages).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        // Waiting here means a test's later request lookups and clearRequests cannot race the
        // history request.
        server.awaitRequest(CHAT_LIST);
        return chat;
    }

    private static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void chatShowsTheHistoryAndSendsATypedMessage() {
        // The stub answers newest first, "10:02" before "10:01"; the test expects "在吗" above "好的",
        // so the screen shows them oldest first.
        server.server.respond("AndroidApi/chat.php?m=chat_list", OK + "[" + message("42", "7", "好的", "10:02") + ","
                + message("7", "42", "在吗", "10:01") + "]}");
        // chat_add answers with the sent message echoed back.
        server.server.respond("AndroidApi/chat.php?m=chat_add", OK + message("42", "7", "明天见", "10:03") + "}");

        ChatActivity chat = openChat();
        StubServerRule.waitFor("the history", () -> texts(chat).contains("好的"));
        List<String> shown = texts(chat);
        // The partner's name from the stored message is shown on the chat screen.
        assertTrue(shown.toString(), shown.contains("画友七"));
        assertTrue(shown.indexOf("在吗") < shown.indexOf("好的"));
        // The history request names the partner as tuserid.
        assertEquals("7", server.request(CHAT_LIST).param("tuserid"));

        ((EditText) chat.findViewById(R.id.et_input)).setText("明天见");
        // Sends the typed text; the test waits until it is visible before reading the recorded
        // request.
        chat.findViewById(R.id.iv_send_text).performClick();
        StubServerRule.waitFor("the sent message", () -> texts(chat).contains("明天见"));

        StubServer.Request sent = server.awaitRequest("AndroidApi/chat.php?m=chat_add");
        assertEquals("明天见", sent.param("content"));
        assertEquals("1", sent.param("type"));
        assertTrue(texts(chat).contains("明天见"));
        // The local conversation list of user 42 now carries the sent text as its latest content.
        ChatConversation conversation = ChatMessageUtil.getConversationList("42").get(0);
        assertEquals("明天见", conversation.getContent());
        assertEquals("opening the chat marks the stored message read", 0, conversation.getCount());
    }

    @Test
    public void emptyInputSendsNothing() {
        ChatActivity chat = openChat();

        chat.findViewById(R.id.iv_send_text).performClick();
        // Waits 500 ms so a send that ran in the background would have reached the server before
        // the check.
        StubServerRule.settle(500);

        assertNull(server.request("AndroidApi/chat.php?m=chat_add"));
    }

    @Test
    public void pushedMessageFromThePartnerAppearsInTheChat() {
        ChatActivity chat = openChat();
        // One message from the partner, user 7, and one from user 9; both are sent through the
        // broadcast ChatActivity listens for, and only the partner's may appear.
        ChatMessage pushed = new ChatMessage();
        pushed.setUserid("7");
        pushed.setTuserid("42");
        pushed.setContent("刚看到");
        pushed.setType("1");
        ChatMessage other = new ChatMessage();
        other.setUserid("9");
        other.setTuserid("42");
        other.setContent("别人的");
        other.setType("1");

        for (ChatMessage msg : new ChatMessage[] {pushed, other}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(ChatActivity.MESSAGE_RECEIVED_ACTION).putExtra(ChatActivity.CHAT_MESSAGE, msg));
        }
        StubServerRule.waitFor("the pushed message", () -> texts(chat).contains("刚看到"));

        assertTrue(texts(chat).contains("刚看到"));
        assertTrue(!texts(chat).contains("别人的"));
    }

    @Test
    public void findMessagesPagesThroughTheHistory() {
        // History with a single older message; the find screen is expected to show it.
        server.server.respond("AndroidApi/chat.php?m=chat_list", OK + "[" + message("7", "42", "旧消息", "09:00") + "]}");
        ChatActivity chat = openChat();

        // tv_more starts the find screen with the partner's id as the tuserid extra.
        chat.findViewById(R.id.tv_more).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals("7", started.getStringExtra("tuserid"));
        // Cleared so the first recorded chat_list request is the find screen's own.
        server.server.clearRequests();
        ChatFindMessageActivity find = Robolectric.buildActivity(ChatFindMessageActivity.class, started).setup().get();
        StubServerRule.waitFor("the found messages", () -> texts(find).contains("旧消息"));
        assertTrue(texts(find).toString(), texts(find).contains("旧消息"));
        // The find screen asks for pages of 10 messages.
        assertEquals("10", server.request(CHAT_LIST).param("pagesize"));

        find.findViewById(R.id.iv_right).performClick();
        // iv_right on this page only shows the no-more toast; the later check shows that the next
        // recorded chat_list request is the one for page 2.
        assertEquals("没有更多聊天记录", ShadowToast.getTextOfLatestToast());

        // Re-stubbed empty so the older page has no messages.
        server.server.respond("AndroidApi/chat.php?m=chat_list", OK + "[]}");
        find.findViewById(R.id.iv_left).performClick();
        StubServerRule.waitFor("the empty older page", () -> find.findViewById(R.id.tv_nomore).isShown());
        // Index 1 is the second recorded chat_list request, the one iv_left sent, and it asks for
        // page 2.
        assertEquals("2", server.requests(CHAT_LIST).get(1).param("page"));
        assertTrue(find.findViewById(R.id.tv_nomore).isShown());
        assertTrue(!texts(find).contains("旧消息"));
    }

    @Test
    public void chatNeedsALoginAndAPartner() {
        // Only create() runs; with nobody signed in the screen starts LoginActivity and finishes.
        ChatActivity loggedOut = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("tUserid", "7")).create().get();
        assertEquals(com.vallenia.project.ui.login.LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());

        server.signIn("42", "小明");
        // Signed in but with no partner extra, the screen finishes without asking for history.
        ChatActivity noPartner = Robolectric.buildActivity(ChatActivity.class, new Intent()).create().get();
        StubServerRule.settle(500);
        assertTrue(noPartner.isFinishing());
        assertTrue(server.requests(CHAT_LIST).isEmpty());
    }
}
