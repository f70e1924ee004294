/*
 * Stores chat messages locally with LitePal and reads them back either as one two-way thread or as
 * per-contact conversation summaries. A message's isRead flag uses 0 for read and 1 for unread:
 * saveMsg sets it, setReaded clears it and getConversationList counts it. Threads are filtered in
 * memory against the logged-in user's id, while conversations are grouped by the other party's id
 * from a raw query.
 */
package com.vallenia.project.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.vallenia.project.bean.ChatConversation;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.manager.GlobalInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * 聊天消息的本地存储工具类
 */
public class ChatMessageUtil {
    /**
     * 保存List消息，未读需要自行设置
     */
    public static void saveMsgList(ArrayList<ChatMessage> messageList) {
        // Rows are saved as given, so each message's isRead must already be 0 or 1 before this
        // call.
        DataSupport.saveAll(messageList);
    }

    /**
     * 保存消息，isReaded为true时标为已读(isRead=0)，否则为未读(isRead=1)
     *
     * @param message
     * @return
     */
    public static boolean saveMsg(ChatMessage message, boolean isReaded) {
        // The flag is inverted against the parameter name: read is stored as 0 and unread as 1.
        if (isReaded) {
            message.setIsRead(0);
        } else {
            message.setIsRead(1);
        }
        // Returns LitePal's save result, which is false when the row was not stored.
        return message.save();
    }

    /**
     * 获取和某人的所有消息
     */
    public static List<ChatMessage> getMsgByUserid(Context context, String otherUserId) {

        // Loads every stored message and filters in memory. It keeps rows where this user sent to
        // otherUserId or otherUserId sent to this user.
        List<ChatMessage> all = DataSupport.findAll(ChatMessage.class);
        List<ChatMessage> mChatList = new ArrayList<>();// 本地对话数据获取并设置
        for (ChatMessage msg : all) {
            String userid = msg.getUserid();
            String tuserid = msg.getTuserid();
            // Needs a logged-in user, since getUserid is called on the result of getUserInfo for
            // every message.
            String myUserId = GlobalInfoManager.getUserInfo(context).getUserid();
            if ((TextUtils.equals(myUserId, userid)
                    && TextUtils.equals(tuserid, otherUserId))
                    || (TextUtils.equals(userid, otherUserId)
                    && TextUtils.equals(tuserid, myUserId))) {
                mChatList.add(msg);
            }
        }

        Collections.sort(mChatList, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage c1, ChatMessage c2) {//负号表示让最新消息在最上面
                // Timestamps compare as strings, newest first, so the order is chronological only
                // while they have equal length; e.g. "9" is placed before "10" as if it were
                // newer.
                return -c1.getTimestamp().compareTo(c2.getTimestamp());
            }
        });

        return mChatList;
    }

    /**
     * 将与xx的所有消息设为已读。只针对单聊
     *
     * @param userid 与谁的聊天记录
     */
    public static void setReaded(String userid) {
        ContentValues cv = new ContentValues();
        cv.put("isRead", 0);
        // Marks only rows whose sender column equals userid, that is, messages that user sent;
        // messages sent to that user keep their flag.
        DataSupport.updateAll(ChatMessage.class, cv, "userid = ?", userid);

    }

    /**
     * 获取本地所有会话列表（未群组的，仅单聊）
     */
    public static List<ChatConversation> getConversationList(String userid) {
        List<ChatMessage> chatList = new ArrayList<>();
        // Takes every row where the user is sender or recipient. There is no ORDER BY, so the
        // order used below is whatever the database returns.
        Cursor cursor = DataSupport
                .findBySQL(
                        "select * from chatmessage where tuserid=? OR userid=?",
                        userid, userid);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setTimestamp(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setUsername(cursor.getString(cursor
                        .getColumnIndex("username")));
                message.setAvatar(cursor.getString(cursor
                        .getColumnIndex("avatar")));
                message.setContent(cursor.getString(cursor
                        .getColumnIndex("content")));
                message.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
                message.setIscard(cursor.getString(cursor
                        .getColumnIndex("iscard")));
                message.setTuserid(cursor.getString(cursor
                        .getColumnIndex("tuserid")));
                message.setUserid(cursor.getString(cursor
                        .getColumnIndex("userid")));
                message.setType(cursor.getString(cursor.getColumnIndex("type")));
                chatList.add(message);
            }
            cursor.close();
        }

        // 按对方的userid把消息汇总为会话，并统计未读数
        Map<String, ChatConversation> conversationMap = new HashMap<>();
        // Each message is keyed by the other party's id: the recipient when this user sent it, the
        // sender otherwise, so both directions merge into one conversation.
        for (ChatMessage item : chatList) {
            if (item.getUserid().equals(userid)) {// 我发给别人的
                if (conversationMap.containsKey(item.getTuserid())) {// 如果已经包含了这个人的对话列表
                    ChatConversation conversation = conversationMap.get(item
                            .getTuserid());

                    // Each later message overwrites the preview fields, so a summary shows the
                    // last matching row in cursor order. Avatar and nick come from that message's
                    // own stored fields.
                    conversation.setUserId(item.getTuserid());
                    conversation.setAvatar(item.getAvatar());
                    conversation.setContent(item.getContent());
                    conversation.setUserNick(item.getUsername());
                    conversation.setTime(item.getTime());
                    conversation.setType(item.getType());
                    conversation.setIscard(item.getIscard());
                    // The count adds up messages flagged 1 in either direction; e.g. one read and
                    // two unread messages with one contact give a count of 2.
                    if (item.getIsRead() == 1) {
                        conversation.setCount(conversation.getCount() + 1);
                    }
                    conversationMap.put(item.getTuserid(), conversation);
                } else {// 如果没有包含
                    ChatConversation conversation = new ChatConversation();

                    conversation.setUserId(item.getTuserid());
                    conversation.setAvatar(item.getAvatar());
                    conversation.setContent(item.getContent());
                    conversation.setUserNick(item.getUsername());
                    conversation.setTime(item.getTime());
                    conversation.setType(item.getType());
                    conversation.setIscard(item.getIscard());
                    if (item.getIsRead() == 1){
                        conversation.setCount(1);
                    } else {
                        conversation.setCount(0);
                    }
                    conversationMap.put(item.getTuserid(), conversation);
                }
            } else {// 别人发给我的消息
                // 看Map当中是否已包含对方的集合
                if (conversationMap.containsKey(item.getUserid())) {// 如果已经包含了这个人的对话列表
                    ChatConversation conversation = conversationMap.get(item
                            .getUserid());
                    conversation.setUserId(item.getUserid());
                    conversation.setAvatar(item.getAvatar());
                    conversation.setContent(item.getContent());
                    conversation.setUserNick(item.getUsername());
                    conversation.setTime(item.getTime());
                    conversation.setType(item.getType());
                    conversation.setIscard(item.getIscard());
                    if (item.getIsRead() == 1) {
                        conversation.setCount(conversation.getCount() + 1);
                    }
                    conversationMap.put(item.getUserid(), conversation);
                } else {// 如果没有包含
                    ChatConversation conversation = new ChatConversation();
                    conversation.setUserId(item.getUserid());
                    conversation.setAvatar(item.getAvatar());
                    conversation.setContent(item.getContent());
                    conversation.setUserNick(item.getUsername());
                    conversation.setTime(item.getTime());
                    conversation.setType(item.getType());
                    conversation.setIscard(item.getIscard());
                    if (item.getIsRead() == 1) {
                        conversation.setCount(1);
                    } else {
                        conversation.setCount(0);
                    }
                    conversationMap.put(item.getUserid(), conversation);
                }
            }
        }

        // Built from a HashMap, so conversations come back in no defined order; callers must sort
        // them if order matters.
        List<ChatConversation> conversationList = new ArrayList<>();
        Set<Map.Entry<String, ChatConversation>> set = conversationMap.entrySet();
        for (Map.Entry<String, ChatConversation> item : set) {
            conversationList.add(item.getValue());
        }
        return conversationList;
    }

    /**
     * 删除与userid相关的所有消息
     *
     * @param userid
     */
    public static void deleteMsgByUserid(String userid) {
        // 删除userid发出的消息
        DataSupport.deleteAll(ChatMessage.class, "userid=?", userid);
        // 删除发给userid的消息
        DataSupport.deleteAll(ChatMessage.class, "tuserid=?",
                userid);
    }
}
