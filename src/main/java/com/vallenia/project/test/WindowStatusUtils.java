/*
 * Styles the activity's status bar in one call. Any exception is printed and swallowed, so callers
 * never see a failure.
 */
package com.vallenia.project.test;

import android.app.Activity;
import android.view.View;

import com.vallenia.project.R;
import com.githang.statusbar.StatusBarCompat;

public class WindowStatusUtils {

    public static void status(Activity activity) {
        try {
            StatusBarCompat.setStatusBarColor(activity, activity.getResources().getColor(R.color.color_bg),true);
            View decor = activity.getWindow().getDecorView();
            // The OR keeps whatever system UI flags were already set and adds the light-status-bar
            // flag, which is needed because setSystemUiVisibility replaces all flags.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | decor.getSystemUiVisibility());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
