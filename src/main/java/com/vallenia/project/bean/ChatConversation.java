/*
 * A plain holder that callers fill field by field from the local chat messages; it has a setter
 * for every field and does no parsing of its own.
 */
package com.vallenia.project.bean;

/**
 * A chat conversation with one user, summed up from the local messages:
 * the last message and the number of unread ones.
 */
public class ChatConversation {

    private String userId;
    private String userNick;
    private String avatar;
    private String content;
    /**
     * time is stored as given, as text; the class does no formatting or ordering.
     */
    private String time;
    private String type;
    private String iscard;
    /**
     * Starts at 0 until a caller sets it.
     */
    private int count;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * iscard can be set but has no getter here, so the class itself never exposes it.
     */
    public void setIscard(String iscard) {
        this.iscard = iscard;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
