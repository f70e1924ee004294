/*
 * Keeps process-wide cached state in static fields: screen size, the logged-in user and runtime
 * location info. Each getter loads its value on first use and then returns the same cached value.
 * Screen size comes from the Activity's display, and the user and runtime info come from their
 * database helpers. The set methods replace only the in-memory copy and the save methods write
 * only to the database, so a caller that wants both must call each. updateUserInfo merges a
 * delegate's fields into the cached user and then persists it.
 */
package com.vallenia.project.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vallenia.project.base.ValleNiaApplication;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.bean.RuntimeInfo;
import com.vallenia.project.database.LoginUserInfoDB;
import com.vallenia.project.database.RuntimeInfoDB;

import java.util.Map;

/**
 * 全局数据管理器
 */
public class GlobalInfoManager {

    /**
     * Zero means not yet measured. The first Activity passed in fixes each value, and it is not
     * read again afterwards.
     */
    private static int SCREEN_WIDTH, SCREEN_HEIGHT;

    /**
     * On the first call the context must be an Activity, because it is cast to reach the window
     * manager; any other context throws ClassCastException. Once the width is cached the cast is
     * skipped, so any context is accepted.
     */
    public static int getScreenWidth(Context context) {
        if (SCREEN_WIDTH == 0)
            SCREEN_WIDTH = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        return SCREEN_WIDTH;
    }

    public static int getScreenHeight(Context context) {
        if (SCREEN_HEIGHT == 0)
            SCREEN_HEIGHT = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        return SCREEN_HEIGHT;
    }

    public static final String SP_NAME = "mtx";
    /**
     * Shared cache of the logged-in user. It stays null until a getter loads it from
     * LoginUserInfoDB or setUserInfo assigns it.
     */
    private static LoginUserInfo loginUserInfo;

    /*判断开发模式－－正式模式－－测试模式*/
    public static final boolean IS_DEBUG = true;
    public static Map<String, Long> timeButtonMap;

    public static LoginUserInfo getUserInfo(Context context) {
        if (loginUserInfo == null) {
            loginUserInfo = new LoginUserInfoDB(context).getLoginUserInfo();
        }
        return loginUserInfo;
    }

    /**
     * Variant for callers without a context: it uses the application instance as context and
     * returns null while that instance is unset, without touching the database.
     */
    public static LoginUserInfo getUserInfo() {
        if (ValleNiaApplication.instance != null) {
            if (loginUserInfo == null) {
                loginUserInfo = new LoginUserInfoDB(ValleNiaApplication.instance).getLoginUserInfo();
            }
            return loginUserInfo;
        }
        return null;
    }

    public static void setUserInfo(Context context, LoginUserInfo loginUserInfo) {
        GlobalInfoManager.loginUserInfo = loginUserInfo;
    }

    public static void updateUserInfo(Context context, LoginUserInfoDelegate userinfo) {
        // Loads the cached user first, because every setter below writes onto that shared
        // instance.
        getUserInfo(context);

        loginUserInfo.setPortrait(userinfo.getPortrait());
        loginUserInfo.setNickname(userinfo.getNickname());
        loginUserInfo.setIscard(userinfo.getIscard());
        loginUserInfo.setFollow(userinfo.getFollow());
        loginUserInfo.setFollow_fans(userinfo.getFollow_fans());
        loginUserInfo.setRespondents(userinfo.getRespondents());
        loginUserInfo.setSex(userinfo.getSex());
        loginUserInfo.setCharacte(userinfo.getCharacte());
        // The delegate's groups are joined with commas, so ["a","b","c"] becomes "a,b,c" once the
        // trailing comma is removed. An empty list leaves the stored groups unchanged. The list
        // must not be null, since the loop iterates it directly.
        StringBuilder sb = new StringBuilder();
        for (String s : userinfo.getGroups()) {
            sb.append(s);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            loginUserInfo.setGroups(sb.toString());
        }
        loginUserInfo.setWeixin(userinfo.getWeixin());
        loginUserInfo.setXinlang(userinfo.getXinlang());
        loginUserInfo.setPoint(userinfo.getPoint());
        loginUserInfo.setWechat(userinfo.getWechat());
        loginUserInfo.setTencent(userinfo.getTencent());
        loginUserInfo.setSina(userinfo.getSina());

        // The cache already holds the merged values, so only the database write is left.
        saveLocalUserInfo(context, loginUserInfo);
    }

    /**
     * A null user is ignored. Only the database is written; the static cache is left as is.
     */
    public static void saveLocalUserInfo(Context context, LoginUserInfo loginUserInfo) {
        if (loginUserInfo == null) {
            return;
        }

        LoginUserInfoDB loginUserInfoDB = new LoginUserInfoDB(context);
        loginUserInfoDB.saveLoginUserInfo(loginUserInfo);
    }

    public static void clearLocalUserInfo(Context context) {
        LoginUserInfoDB loginUserInfoDB = new LoginUserInfoDB(context);
        loginUserInfoDB.saveLoginUserInfo(null);
    }

    private static RuntimeInfo runtimeInfo;

    /**
     * Reads from RuntimeInfoDB only while nothing is cached. If the read yields null, initEmpty
     * supplies a default object, so this method never returns null. That default is kept in memory
     * and not saved.
     */
    public static RuntimeInfo getRuntimeInfo(Context context) {
        if (runtimeInfo == null) {
            runtimeInfo = new RuntimeInfoDB(context).getRuntimeInfo();
        }
        initEmpty();
        return runtimeInfo;
    }

    /**
     * Runs only when nothing was loaded. It builds a new RuntimeInfo and fills each location field
     * that the new object leaves empty or zero with a fixed default province, city, area, latitude
     * and longitude.
     */
    private static void initEmpty() {
        if (runtimeInfo != null)
            return;
        runtimeInfo = new RuntimeInfo();
        if (TextUtils.isEmpty(runtimeInfo.getCurProvince()))
            runtimeInfo.setCurProvince("安徽省");
        if (TextUtils.isEmpty(runtimeInfo.getCurCity()))
            runtimeInfo.setCurCity("合肥市");
        if (TextUtils.isEmpty(runtimeInfo.getCurArea()))
            runtimeInfo.setCurArea("全部");
        if (runtimeInfo.getLatitude() == 0)
            runtimeInfo.setLatitude(31.51f);
        if (runtimeInfo.getLongitude() == 0)
            runtimeInfo.setLongitude(117.17f);
    }

    /**
     * Replaces only the in-memory copy. Passing null makes the next getRuntimeInfo read the
     * database again.
     */
    public static void setRuntimeInfo(Context context, RuntimeInfo runtimeInfo) {
        GlobalInfoManager.runtimeInfo = runtimeInfo;
    }

    public static void saveLocalRuntimeInfo(Context context, RuntimeInfo runtimeInfo) {
        if (runtimeInfo == null) {
            return;
        }

        RuntimeInfoDB runtimeInfoDB = new RuntimeInfoDB(context);
        runtimeInfoDB.saveRuntimeInfo(runtimeInfo);
    }
}
