package com.vallenia.project.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenia.project.manager.GlobalInfoManager;

/**
 * Unread message counts per category ("msg_system", "msg_comment", "msg_custom", "msg_shop" ...)
 * kept in the app's preferences. Every unread message also counts under "msg_all", so
 * hasUnread(context, "msg_all") tells whether anything is unread.
 */
public class MessageUtil {

    private static final String ALL = "msg_all";

    private static final String KEY_PREFIX = "unread_";

    public static void addUnread(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(GlobalInfoManager.SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A message of unknown type (null) is counted under msg_all only.
        if (type != null && !ALL.equals(type)) {
            editor.putInt(KEY_PREFIX + type, sp.getInt(KEY_PREFIX + type, 0) + 1);
        }
        editor.putInt(KEY_PREFIX + ALL, sp.getInt(KEY_PREFIX + ALL, 0) + 1);
        editor.apply();
    }

    public static boolean hasUnread(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(GlobalInfoManager.SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_PREFIX + type, 0) > 0;
    }

    /** Marks the category's messages read: its count goes, and is taken off msg_all. */
    public static void setRead(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(GlobalInfoManager.SP_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(KEY_PREFIX + type)
                .putInt(KEY_PREFIX + ALL, sp.getInt(KEY_PREFIX + ALL, 0) - sp.getInt(KEY_PREFIX + type, 0))
                .apply();
    }

}
