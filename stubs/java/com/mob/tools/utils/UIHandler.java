// Plain stand-in for MobSDK's UIHandler (com.mob.tools.utils), which no registry serves: delivers a
// Message to a Handler.Callback on the main looper.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
