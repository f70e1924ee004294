/*
 * Base screen for pages that need a logged-in user. onCreate registers the activity with
 * ActivityManager, runs the beforeSentContentView hook, sets the layout, binds the shared toolbar
 * views, then calls initToolbar, initUi and initAction in that order. Only after those does it
 * look for a stored user in GlobalInfoManager: with none it opens LoginActivity and finishes,
 * otherwise it calls initData. It also keeps one lazily built full-screen LoadingIndicator, sends
 * the back key to finish(), and reports resume and pause to MobclickAgent.
 */
package com.vallenia.project.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.manager.ActivityManager;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.widget.LoadingIndicator;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录后才允许进入的Activity基类
 */
public abstract class NeedLoginActivity extends AppCompatActivity {

    /**
     * Looked up by fixed ids in onCreate just before initToolbar; each is null when the layout has
     * no view with that id.
     */
    protected View appBarLayout;
    protected Toolbar toolbar;//标题栏
    protected TextView tv_toolbar_tile;
    protected ImageView iv_toolbar_back, iv_toolbar_menu, iv_toolbar_menu2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in finish() and onDestroy(), so every finish() through this
        // class, and every destroy, drops it from ActivityManager.
        ActivityManager.getInstance().addActivity(this);

        beforeSentContentView();//在设置layout之前
        // A layout id of 0 skips setContentView, so the content is whatever beforeSentContentView
        // set, if anything.
        if (getContentLayout()!=0)
            setContentView(getContentLayout());

        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_toolbar_tile = (TextView) findViewById(R.id.tv_toolbar_title);
        iv_toolbar_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        iv_toolbar_menu = (ImageView) findViewById(R.id.iv_toolbar_menu);
        iv_toolbar_menu2 = (ImageView) findViewById(R.id.iv_toolbar_menu2);

        initToolbar();
        initUi(savedInstanceState);
        initAction();


        // The login check comes after initToolbar, initUi and initAction, so those run even when
        // no user is stored; only initData is skipped.
        if (GlobalInfoManager.getUserInfo(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            // Calls super.finish() directly, bypassing any finish() override, so the
            // ActivityManager removal below is done by hand.
            super.finish();
            ActivityManager.getInstance().removeActivity(this);
        } else
            initData();

    }

    @Override
    public void finish() {
        super.finish();
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish(), which also removes the activity from ActivityManager;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
     * Stays null until the first show call, then is reused for every later show and dismiss.
     */
    private LoadingIndicator indicator;

    /**
     * 显示处理中的loading指示器
     */
    public void showLoadingIndicator() {
        showLoadingIndicator("", "");
    }

    /**
     * 显示处理中的loading指示器
     *
     * @param text 指示器文本
     */
    public void showLoadingIndicator(String text) {
        showLoadingIndicator(text, "");
    }

    /**
     * @param text    上文本
     * @param subText 下文本
     */
    public void showLoadingIndicator(String text, String subText) {
        showLoadingIndicator(text, subText, false);
    }


    /**
     * @param text       上文本
     * @param subText    下文本
     * @param isDownload true,表示图片+下载指示器形式，否则loading+文本形式
     */
    private void showLoadingIndicator(String text, String subText, boolean isDownload) {
        // Only the three-argument public overload calls this, always with isDownload false, so
        // every shown path uses the loading-plus-text style.
        if (indicator == null) {
            // android.R.id.content is the frame that holds the layout, so a MATCH_PARENT child
            // added last draws over the whole content.
            FrameLayout rootFrameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);//获取frameLayout
            indicator = new LoadingIndicator(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            indicator.setLayoutParams(lp);
            indicator.setStyle(text, subText, isDownload);
            rootFrameLayout.addView(indicator);
        } else {
            // Later calls reuse the attached view: they restyle it and make it visible again
            // rather than adding a second one.
            indicator.setStyle(text, subText, isDownload);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏处理中的loading指示器
     */
    public void dismissLoadingIndicator() {
        // Hides with GONE instead of removing, so the view stays attached for the next show;
        // before any show this does nothing.
        if (indicator != null)
            indicator.setVisibility(View.GONE);
    }

    protected void showLongToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                .show();
    }

    protected void showShortToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                .show();
    }


    /**
     * 返回键返回上一页栏的点击事件
     *
     * @param view 点击的view
     */
    public void backClick(View view) {
        // Only a view with id R.id.iv_back finishes the screen; any other id is ignored. The
        // public (View) signature fits an android:onClick attribute.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below, so MobclickAgent sees every resume and pause of each subclass
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
