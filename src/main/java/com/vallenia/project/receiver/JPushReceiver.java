/*
 * Handles JPush broadcasts: when a notification arrives it updates app state and tells in-app
 * screens by broadcast, and when one is tapped it opens the screen for its type. Both paths first
 * read the extras JSON into a type and a content string through parseNotificationExtras. For chat,
 * the content is itself a JSON with errorCode and data, which parseChatMessage turns into a
 * ChatMessage. An arriving chat is saved and announced to the chat, home and message screens,
 * while other push types raise an unread count for a category. A tap sends users with no stored
 * user info to login; otherwise it starts the target activity, with the home activity beneath it
 * when the app is not in front.
 */
package com.vallenia.project.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import cn.jpush.android.api.JPushInterface;

import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.testfollow.AttDynamicsActivity;
import com.vallenia.project.testpersonalcenter.message.NoticeActivity;
import com.vallenia.project.testpersonalcenter.message.SystemMessageActivity2;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ChatMessageUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.MessageUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each broadcast is handled only from its intent and from system services.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras string is the custom JSON payload of the push and is logged before dispatch.
        // Actions other than received and opened are ignored.
        String extras = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
        LogUtil.d(context, "onReceive", "extras = " + extras);
        if (TextUtils.equals(intent.getAction(), JPushInterface.ACTION_NOTIFICATION_RECEIVED)) { // 收到通知
            processReceivedNotification(context, extras);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { // 点击通知
            processClickNotification(context, extras);
        }
    }

    /**
     * Dispatches on type. "chat" saves and forwards the message, and "dynamic" only signals the
     * home-page fragment. Any other type is treated as a plain push that signals home and counts
     * an unread message, including the null type that comes from unparseable extras. For example,
     * extras {"type":"sysmsg"} reach the last branch and are counted under msg_system.
     */
    public void processReceivedNotification(Context context, String extras) {
        Pair<String, String> typeAndContent = parseNotificationExtras(extras);
        String type = typeAndContent.first;
        String content = typeAndContent.second;

        if (TextUtils.equals(type, "chat")) {
            processChatMsg(context, content);
        } else if (TextUtils.equals(type, "dynamic")) {
            Intent messageIntent = new Intent("com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION");
            messageIntent.putExtra("type", "dynamic");
            context.sendBroadcast(messageIntent);
        } else {
            /* msg push */
            Intent messageIntentHome = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
            messageIntentHome.putExtra("type", "push");
            context.sendBroadcast(messageIntentHome);
            addUnReadMessageAndTellMessageActivity(context, type);
        }
    }

    /**
     * Maps the push type to a message category, records one more unread item for it and broadcasts
     * the category to the message screen. Types "1", "2", "3" and "5" share msg_custom, so "3"
     * counts as msg_custom, while "4" counts as msg_free_draw. A type that matches no branch, such
     * as "follow" or null, leaves messageType null, and that null is passed as is to addUnread and
     * to the broadcast.
     */
    private void addUnReadMessageAndTellMessageActivity(Context context, String type) {
        Intent messageIntent = new Intent("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION");
        String messageType = null;
        if (TextUtils.equals(type, "sysmsg")) {
            messageType = "msg_system";
        } else if (TextUtils.equals(type, "message")) {
            messageType = "msg_comment";
        } else if (TextUtils.equals(type, "copys")) {
            messageType = "msg_copy";
        } else if (TextUtils.equals(type, "0")) {
            messageType = "msg_order";
        } else if (TextUtils.equals(type, "1") || TextUtils.equals(type, "2")
                || TextUtils.equals(type, "3") || TextUtils.equals(type, "5")) {
            messageType = "msg_custom";
        } else if (TextUtils.equals(type, "4")) { // free draw
            messageType = "msg_free_draw";
        }

        MessageUtil.addUnread(context, messageType);

        messageIntent.putExtra("type", messageType);
        context.sendBroadcast(messageIntent);
    }

    /**
     * The content is the nested JSON string. When it does not parse into a ChatMessage, nothing is
     * saved or broadcast.
     */
    private void processChatMsg(Context context, String content) {
        ChatMessage msg = parseChatMessage(content);
        if (msg != null) {
            // 保存消息
            ChatMessageUtil.saveMsg(msg, true);
            // 如果是在聊天界面，那么需要发送广播，更新聊天界面
            if (isChatActivityTop(context)) {
                // The full message goes to the chat screen only when ChatActivity is the top
                // activity of the most recent task.
                Intent messageIntent = new Intent("com.atrwall.project.jpush.ChatActivity.MESSAGE_RECEIVED_ACTION");
                messageIntent.putExtra("msg", msg);
                context.sendBroadcast(messageIntent);
            }
            // Whatever screen is showing, the home screen gets a generic push signal, and the
            // message screen then gets the msg_chat category with the message attached.
            Intent messageIntentHome = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
            messageIntentHome.putExtra("type", "push");
            context.sendBroadcast(messageIntentHome);

            /* message push */
            Intent messageIntent = new Intent("com.atrwall.project.home.MessageActivity.MESSAGE_RECEIVED_ACTION");
            messageIntent.putExtra("type", "msg_chat");
            messageIntent.putExtra("chat_content", msg);
            context.sendBroadcast(messageIntent);
        }
    }

    /**
     * Users without stored user info are sent to LoginActivity and the payload is not read.
     * Otherwise the type picks the screen. chat opens the conversation with the sender, and the
     * seven notice types (follow, message, zambia, collection, share, comment, copys) all open
     * NoticeActivity. sysmsg opens SystemMessageActivity2 and dynamic opens AttDynamicsActivity.
     * Any other type, null included, opens nothing.
     */
    public void processClickNotification(Context context, String extras) {
        if (GlobalInfoManager.getUserInfo(context) == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required because the receiver's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        Pair<String, String> typeAndContent = parseNotificationExtras(extras);
        String type = typeAndContent.first;
        String content = typeAndContent.second;
        LogUtil.d(context, "processClickNotification", "type = " + type + ", content = " + content);

        if (TextUtils.equals(type, "chat")) { // 聊天
            gotoChatActivity(context, content);
        } else if (TextUtils.equals(type, "follow")) { // 关注
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "message")) { // 评论
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "zambia")) { // 赞
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "collection")) { // 收藏
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "share")) {// 被分享
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "comment")) { // @评论
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "copys")) {
            gotoActivityWithCheck(context, NoticeActivity.class);
        } else if (TextUtils.equals(type, "sysmsg")) { // 系统消息
            gotoActivityWithCheck(context, SystemMessageActivity2.class);
        } else if (TextUtils.equals(type, "dynamic")) { // 关注动态
            gotoActivityWithCheck(context, AttDynamicsActivity.class);
        }

    }

    /**
     * Parses content of the form {"errorCode":"0","data":{"catid":...,"newsid":...}} and opens the
     * matching detail screen with newsid as the "id" extra. catid "6" selects DrawDetailActivity
     * and "61" selects OpusDetailActivity2. Any other catid, a non-"0" errorCode or a missing key
     * opens nothing, and malformed JSON is caught and only printed.
     */
    private void processCopyMessageClick(Context context, String content) {
        LogUtil.d(context, "processGoodMessageClick", content);
        try {
            JSONObject object = new JSONObject(content);
            if (object.has("errorCode") && object.has("data")) {
                String errorCode = object.getString("errorCode");
                if (TextUtils.equals(errorCode, "0")) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("catid") && data.has("newsid")) {
                        String catid = data.getString("catid");
                        String newsid = data.getString("newsid");
                        LogUtil.d(context, "processGoodMessageClick", "catid = " + catid + ", newsid = " + newsid);

                        Intent intentToGo = null;
                        if (TextUtils.equals(catid, "6")) {
                            intentToGo = new Intent(context, DrawDetailActivity.class);
                        } else if (TextUtils.equals(catid, "61")) {
                            intentToGo = new Intent(context, OpusDetailActivity2.class);
                        }

                        if (intentToGo != null) {
                            intentToGo.putExtra("id", newsid);
                            intentToGo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // When the app is in front, the detail opens over the current screen.
                            // Otherwise home and detail are started as one stack with the detail
                            // on top, so going back from the detail lands on home.
                            if (isAppRunningForeground(context)) {
                                context.startActivity(intentToGo);
                            } else {
                                Intent homeIntent = new Intent(context, Home2Activity.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivities(new Intent[]{homeIntent, intentToGo});
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and routing as processCopyMessageClick under its own log tag. For example, data
     * {"catid":"61","newsid":"12"} opens OpusDetailActivity2 with id "12".
     */
    private void processDynamicMessageClick(Context context, String content) {
        LogUtil.d(context, "processDynamicMessageClick", content);
        try {
            JSONObject object = new JSONObject(content);
            if (object.has("errorCode") && object.has("data")) {
                String errorCode = object.getString("errorCode");
                if (TextUtils.equals(errorCode, "0")) {
                    JSONObject data = object.getJSONObject("data");
                    if (data.has("catid") && data.has("newsid")) {
                        String catid = data.getString("catid");
                        String newsid = data.getString("newsid");
                        LogUtil.d(context, "processDynamicMessageClick", "catid = " + catid + ", newsid = " + newsid);

                        Intent intentToGo = null;
                        if (TextUtils.equals(catid, "6")) {
                            intentToGo = new Intent(context, DrawDetailActivity.class);
                        } else if (TextUtils.equals(catid, "61")) {
                            intentToGo = new Intent(context, OpusDetailActivity2.class);
                        }

                        if (intentToGo != null) {
                            intentToGo.putExtra("id", newsid);
                            intentToGo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (isAppRunningForeground(context)) {
                                context.startActivity(intentToGo);
                            } else {
                                Intent homeIntent = new Intent(context, Home2Activity.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivities(new Intent[]{homeIntent, intentToGo});
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the content with parseChatMessage and opens ChatActivity addressed to the message's
     * user id and name. Content that does not parse opens nothing, and the foreground check
     * decides whether home is stacked underneath.
     */
    private void gotoChatActivity(Context context, String content) {
        ChatMessage msg = parseChatMessage(content);
        if (msg != null) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("tUserid", msg.getUserid());
            intent.putExtra("tUsername", msg.getUsername());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (isAppRunningForeground(context)) {
                context.startActivity(intent);
            } else {
                Intent homeIntent = new Intent(context, Home2Activity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivities(new Intent[]{homeIntent, intent});
            }
        }
    }

    /**
     * Opens the given activity with no extras. When the app is not in front, Home2Activity is
     * started beneath it.
     */
    private void gotoActivityWithCheck(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isAppRunningForeground(context)) {
            context.startActivity(intent);
        } else {
            Intent homeIntent = new Intent(context, Home2Activity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivities(new Intent[]{homeIntent, intent});
        }
    }


    /**
     * Reads "type" and "content" as strings, and content defaults to "" when absent. A missing
     * type or a JSON error yields a pair of two nulls rather than a null Pair. For example,
     * {"type":"chat","content":"{...}"} gives ("chat", "{...}"), while {"content":"x"} gives
     * (null, null).
     */
    private Pair<String, String> parseNotificationExtras(String extras) {
        try {
            JSONObject object = new JSONObject(extras);
            if (object.has("type")) {
                String type = object.getString("type");
                String content = object.has("content") ? object.getString("content") : "";
                return new Pair<String, String>(type, content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<String, String>(null, null);
    }

    /**
     * Expects {"errorCode":"0","data":{...}} and maps data to ChatMessage with Gson. A missing
     * errorCode makes getString throw, which ends in null like any other JSON error, and a non-"0"
     * code also gives null. The "" content that parseNotificationExtras substitutes fails to parse
     * and so gives null too.
     */
    private ChatMessage parseChatMessage(String extras) {
        try {
            JSONObject object = new JSONObject(extras);
            String errorCode = object.getString("errorCode");
            if (TextUtils.equals(errorCode, "0")) {
                JSONObject data = object.getJSONObject("data");
                return new Gson().fromJson(data.toString(), ChatMessage.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks only at the top activity of the most recent task, since just one task is requested; with no
     * task of the app (Android 5 and later list only the app's own), the chat is not on top.
     */
    private boolean isChatActivityTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return false;
        }
        String topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
        if (TextUtils.equals(topActivityClassName, ChatActivity.class.getName())) {
            return true;
        }
        return false;
    }

    /**
     * The app counts as foreground when the top activity of the most recent task belongs to this
     * package; with no task of the app, it is not.
     */
    private boolean isAppRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return false;
        }
        String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        // A null or empty package name counts as not in front.
        if (!TextUtils.isEmpty(topPackageName) && topPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

}
