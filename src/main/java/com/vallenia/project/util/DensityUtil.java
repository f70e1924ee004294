/*
 * Converts a dp value to whole pixels using the screen's density.
 */
package com.vallenia.project.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28, not 27.
        return (int) (dpValue * density + 0.5f);
    }

}
