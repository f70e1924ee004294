package com.vallenia.project.testpersonalcenter.actvities;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for the place search.
 */
public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * For a failed map search: shows the code the search reported, in the form the screen uses for
     * a failed location ("定位失败," + code).
     */
    public static void showerror(Context context, int rCode) {
        Toast.makeText(context, "搜索失败," + rCode, Toast.LENGTH_SHORT).show();
    }
}
