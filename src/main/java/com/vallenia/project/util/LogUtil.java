package com.vallenia.project.util;

import android.content.Context;
import android.util.Log;

import com.vallenia.project.manager.GlobalInfoManager;

/**
 * Debug log: written only while GlobalInfoManager.IS_DEBUG is on, tagged with the calling
 * component's class name and prefixed with the method name.
 */
public class LogUtil {

    public static void d(Context context, String method, String msg) {
        if (!GlobalInfoManager.IS_DEBUG) {
            return;
        }
        String tag = context == null ? "LogUtil" : context.getClass().getSimpleName();
        Log.d(tag, method + ": " + msg);
    }

}
