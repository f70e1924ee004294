// Plain stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api), which no registry
// serves: there is no service here. isServiceAvailable() is false, openServiceActivity opens
// nothing, and unread-count listeners are kept but never called, as no message arrives.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    private static final List<UnreadCountChangeListener> listeners = new ArrayList<>();

    public static boolean isServiceAvailable() {
        return false;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }

    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }
}
