/*
 * A chat message that LitePal persists by extending DataSupport, which maps its private fields to
 * columns of the chatmessage table, while Gson fills the same fields from server and push JSON.
 * Because it is Serializable it travels whole in an Intent, so each field must stay a Serializable
 * type, as the Strings and the int here are.
 */
package com.vallenia.project.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A chat message. Filled by Gson from the server and the push payload, stored locally
 * through LitePal (table chatmessage) and carried as a Serializable intent extra.
 */
public class ChatMessage extends DataSupport implements Serializable {

    /**
     * Renaming any field renames both its column and its JSON key.
     */
    private String userid;
    private String tuserid;
    private String username;
    private String avatar;
    private String content;
    private String type;
    private String iscard;
    private String time;
    /**
     * time and timestamp are two separate text fields; neither is derived from the other here.
     */
    private String timestamp;
    /**
     * 1 while unread, 0 once read (see ChatMessageUtil).
     */
    private int isRead;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTuserid() {
        return tuserid;
    }

    public void setTuserid(String tuserid) {
        this.tuserid = tuserid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIscard() {
        return iscard;
    }

    public void setIscard(String iscard) {
        this.iscard = iscard;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A message parsed from JSON without this key gets 0, the read value, until setIsRead(1) marks
     * it unread.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
