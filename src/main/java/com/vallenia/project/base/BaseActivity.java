/*
 * Base for the app's screens. onCreate registers the activity with ActivityManager, sets the
 * layout from getContentLayout, looks up the shared title-bar views by id and then calls the
 * subclass hooks in a fixed order. It also offers a full-screen loading indicator that is attached
 * on first use, toasts, and back handlers that finish the screen, and it reports resume and pause
 * to MobclickAgent. The activity leaves ActivityManager in both finish and onDestroy.
 */
package com.vallenia.project.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.manager.ActivityManager;
import com.vallenia.project.widget.LoadingIndicator;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类，与NeedLoginActivity相同，但不要求登录
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Filled in onCreate by id lookups; null when the layout has no view with that id.
     */
    protected View appBarLayout;
    protected Toolbar toolbar;//标题栏
    protected TextView tv_toolbar_tile;
    protected ImageView iv_toolbar_back, iv_toolbar_menu, iv_toolbar_menu2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);

        // Runs before setContentView, so a subclass can put there whatever must happen before the
        // layout is set.
        beforeSentContentView();//在设置layout之前
        // A layout id of 0 skips setContentView, and the lookups below then find none of the
        // title-bar views.
        if (getContentLayout() != 0)
            setContentView(getContentLayout());

        // These lookups have to follow setContentView; an id the layout lacks leaves its field
        // null, so subclasses must check before use.
        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_toolbar_tile = (TextView) findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        iv_toolbar_menu = (ImageView) findViewById(R.id.iv_toolbar_menu);
        iv_toolbar_menu2 = (ImageView) findViewById(R.id.iv_toolbar_menu2);

        // Order: initToolbar, then initUi, then initAction and initData; each hook can rely on the
        // fields found above.
        initToolbar();
        initUi(savedInstanceState);
        // If initUi called finish(), the action wiring and data loading are skipped for the
        // closing screen.
        if (isFinishing()) {
            return;
        }
        initAction();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Deregisters as soon as finish is called instead of waiting for onDestroy.
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置contentView的布局文件
     */
    protected abstract int getContentLayout();

    protected abstract void initToolbar();//初始化 Toolbar 栏

    /**
     * 初始化ui
     */
    protected abstract void initUi(Bundle savedInstanceState);

    /**
     * 设置非UI方法
     */
    protected abstract void initAction();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 所有方法之前把contentView设置好
     */
    protected void beforeSentContentView() {
    }

    /**
     * Null until the first show, then reused.
     */
    private LoadingIndicator indicator;

    /**
     * 显示处理中的loading指示器
     */
    public void showLoadingIndicator() {
        showLoadingIndicator("");
    }

    /**
     * 显示处理中的loading指示器
     *
     * @param text 指示器文本
     */
    public void showLoadingIndicator(String text) {
        // Attached once over android.R.id.content, then restyled and shown again on later calls.
        if (indicator == null) {
            // Added to the activity's content frame with MATCH_PARENT; as the last child it covers
            // the whole content area.
            FrameLayout rootFrameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            indicator = new LoadingIndicator(this);
            indicator.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            indicator.setStyle(text, "", false);
            rootFrameLayout.addView(indicator);
        } else {
            indicator.setStyle(text, "", false);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏处理中的loading指示器
     */
    public void dismissLoadingIndicator() {
        // GONE hides the indicator but keeps it attached for the next show; before any show this
        // does nothing.
        if (indicator != null)
            indicator.setVisibility(View.GONE);
    }

    protected void showLongToast(String msg) {
        // The application context keeps the toast from holding on to this activity.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                .show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 返回键返回上一页栏的点击事件
     *
     * @param view 点击的view
     */
    public void backClick(View view) {
        // Only a view with id iv_back finishes the screen; backclick below finishes for any view.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 标题栏返回按钮的点击事件（布局里android:onClick="backclick"）
     */
    public void backclick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
