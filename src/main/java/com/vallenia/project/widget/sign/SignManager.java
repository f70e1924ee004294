/*
 * Stores the day of the year of the last sign-in in private preferences and reports today as
 * signed when that stored day equals the current day of the year.
 */
package com.vallenia.project.widget.sign;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SignManager {

    private final String TABLE_NAME = "last_sign_day";
    private Context context;

    public SignManager(Context context) {
        this.context = context;
    }

    // 获取记录中的上次签到日期
    private int getLocalSignRecord() {
        SharedPreferences pref = context.getSharedPreferences("mtx", Context.MODE_PRIVATE);
        // Falls back to -1 when nothing is saved; like the 0 written by clearing, it lies outside
        // 1..366, so it never matches today.
        return pref.getInt(TABLE_NAME, -1);
    }

    // 今天是否已经签到过
    public boolean isAlreadySignedToady() {
        return getLocalSignRecord() == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    // 记录签到日期
    public void saveLocalSignRecord(int day) {
        SharedPreferences pref = context.getSharedPreferences("mtx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TABLE_NAME, day);
        editor.apply();
    }

    // 清除记录
    public void clearLocalSignRecord() {
        SharedPreferences pref = context.getSharedPreferences("mtx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TABLE_NAME, 0);
        editor.apply();
    }

}
