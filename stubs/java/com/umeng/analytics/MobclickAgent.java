// Stand-in for the Umeng analytics SDK (com.umeng.analytics). The served jar (analytics 8.0.0) can't load under
// Robolectric: its obfuscated classes fail bytecode verification. Analytics sends nothing here: page visits are
// not recorded.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
