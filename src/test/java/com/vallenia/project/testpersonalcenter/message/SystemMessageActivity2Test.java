/*
 * Checks the system messages screen reached from a sysmsg push while the home screen is the top
 * task. The open helper queues one message, sends the push broadcast, builds the activity the app
 * starts, and waits until the message title shows. The first test checks the toolbar title and the
 * userid sent, and that the row's check button opens the web screen with the message's url. The
 * second test lets the list finish paging, long-presses the first row and confirms the dialog. It
 * then expects a delete request for that message's id and one fewer item in the adapter.
 */
package com.vallenia.project.testpersonalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.StartAdverActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SystemMessageActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheSystemMessagePushWithTheMessages() {
        SystemMessageActivity2 activity = open();

        assertEquals("系统消息", ((android.widget.TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("新功能上线"));
        assertEquals("42", server.request("AndroidApi/mtx_information.php?m=information_system").param("userid"));

        firstRow(activity).findViewById(R.id.tv_check).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartAdverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://web.example/news/5", started.getStringExtra("url"));
    }

    @Test
    public void aLongPressDeletesTheMessage() {
        SystemMessageActivity2 activity = open();
        // no further pages
        server.server.respond("AndroidApi/mtx_information.php?m=information_system", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");
        // Reading the count only after the load-more footer text is gone fixes the baseline that
        // the deletion is measured against.
        StubServerRule.waitFor("the list to stop loading pages", () -> !StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("正在加载..."));
        RecyclerView list = ((com.vallenia.project.widget.recyclerview.EasyRecyclerView) activity.findViewById(R.id.rv)).getRecyclerView();
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
        // The count is taken from the adapter, not from the visible children, so it covers every
        // loaded item; for example, if 2 items were loaded, the wait below expects 1.
        int shown = adapter.getCount();

        firstRow(activity).findViewById(R.id.ll_content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // Removal is not done by the time the dialog click returns, so the test polls the adapter
        // count instead of asserting at once.
        StubServerRule.waitFor("the message to be removed", () -> adapter.getCount() == shown - 1);

        // Id 5 is the message queued in open(), which shows that the delete request targets the
        // pressed row's message.
        assertEquals("5", server.request("AndroidApi/mtx_information.php?m=system_del").param("id"));
        assertEquals(shown - 1, adapter.getCount());
    }

    private SystemMessageActivity2 open() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/mtx_information.php?m=information_system", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"5\",\"title\":\"新功能上线\",\"content\":\"快来试试\",\"thumb\":\"\",\"url\":\"https://web.example/news/5\","
                + "\"catid\":\"\",\"newsid\":\"\",\"addtime\":\"2024-05-01\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        // Same foreground setup as the notices test: a single task with the home screen on top,
        // which the push handling is tested against.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), Home2Activity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"sysmsg\"}");
        app.sendBroadcast(push);
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below, so
        // the screen is built from exactly what the push handling started.
        StubServerRule.waitFor("the system messages screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        SystemMessageActivity2 activity = Robolectric.buildActivity(SystemMessageActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the system messages", () -> StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("新功能上线"));
        return activity;
    }

    /**
     * Returns the first laid-out child of the inner RecyclerView, or null if none is laid out;
     * callers use it only after open() has waited for the message title.
     */
    private android.view.View firstRow(SystemMessageActivity2 activity) {
        RecyclerView list = ((com.vallenia.project.widget.recyclerview.EasyRecyclerView) activity.findViewById(R.id.rv)).getRecyclerView();
        return list.getChildAt(0);
    }

}
