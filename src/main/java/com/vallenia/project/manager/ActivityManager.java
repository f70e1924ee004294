/*
 * Pushes each Activity handed to addActivity onto one process-wide stack until removeActivity
 * drops it. finishAllActivity then closes every activity still held in a single call.
 */
package com.vallenia.project.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 打开中的Activity栈管理
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    /**
     * The method is synchronized so that two threads asking first at the same time cannot create
     * two instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有Activity（退出应用）
     */
    public void finishAllActivity() {
        // finish() removes each activity from the stack, so a copy is walked instead.
        List<Activity> activities = new ArrayList<>(activityStack);
        // The stack is cleared before finishing, so removeActivity calls made during finish find
        // nothing left to remove.
        activityStack.clear();
        for (Activity activity : activities) {
            // Activities that are already closing are skipped so that finish is not called on them
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
