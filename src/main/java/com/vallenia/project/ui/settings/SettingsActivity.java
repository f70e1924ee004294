/*
 * Drives the settings screen, where click maps each row's view id to an action. Those actions open
 * other screens, clear image caches, or log out after a confirmation dialog. The ll_user section
 * is shown only when cached login info exists. Cache clearing deletes files on a background thread
 * and returns to the main thread through handler to update the UI. Logout waits half a second,
 * then clears the stored and in-memory user info, the request token header and the local sign
 * record, and closes the screen.
 */
package com.vallenia.project.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.sign.SignManager;

public class SettingsActivity extends BaseActivity {

    private LinearLayout ll_user;

    /**
     * Created along with the activity on the main thread, so its posts run there; cleanCache uses
     * it to get back from its worker thread to the UI.
     */
    private Handler handler = new Handler();

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
    }


    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_tile.setText("设置");
    }

    @Override
    protected void initData() {
        // Null user info means no one is logged in, and then the ll_user block is hidden.
        if (GlobalInfoManager.getUserInfo(this) != null) {
            ll_user.setVisibility(View.VISIBLE);
        } else {
            ll_user.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initAction() {

    }

    public void click(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_account_security:
                intent = new Intent(this, AccountSecurityActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_account_bound:
                intent = new Intent(this, AccountBoundActivity.class);
                startActivity(intent);
                break;
            // The web rows reuse WebViewActivity and differ only in the title and url extras they
            // pass.
            case R.id.tv_vertify:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "认证指导");
                intent.putExtra("url", "http://test-mall.app.example/svip");
                startActivity(intent);
                break;
            case R.id.tv_clean_cache:
                cleanCache();
                break;
            case R.id.tv_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_contact_us:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("url", "http://test-mall.app.example/contact");
                startActivity(intent);
                break;
            case R.id.tv_feedback:
                intent = new Intent(this, HelpAndFeedBackActivity.class);
                intent.putExtra("title", "帮助与意见反馈");
                intent.putExtra("url", "http://test-mall.app.example/help");
                startActivity(intent);
                break;
            case R.id.tv_exit_login:
                showExitLoginEnsureDialog();
                break;
        }
    }

    /**
     * The indicator appears before the thread starts and is dismissed only from the posted
     * runnable, after all three deletions have returned.
     */
    private void cleanCache() {
        showLoadingIndicator("缓存清理中...");
        new Thread() {
            @Override
            public void run() {
                FileUtil.deleteImageLoaderDicFiles();
                FileUtil.deleteDrawCardDicFiles();
                FileUtil.deleteVideoCoverAndFrameImageDicFiles();
                // Deletion runs off the main thread, but dismissing the indicator and showing the
                // toast must run on it, so they are posted through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingIndicator();
                        showShortToast("缓存已清理");
                    }
                });
            }
        }.start();

    }

    private void showExitLoginEnsureDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        // Cancel only dismisses the dialog; confirm dismisses it and then calls exitLogin.
        dialog.setTitle("退出登录")
                .setMessage("确定退出登录吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        exitLogin();
                    }
                });
        dialog.show();
    }

    private void exitLogin() {
        showLoadingIndicator("正在退出登录...");
        // A new Handler on the main thread delays the logout steps by 500 ms, so the indicator
        // stays visible for that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingIndicator();
                showShortToast("已退出登录");
                //清除用户信息
                GlobalInfoManager.clearLocalUserInfo(SettingsActivity.this);
                GlobalInfoManager.setUserInfo(SettingsActivity.this, null);
                AsyncHttpClientUtil.removeAndroidTokenFromHeader(SettingsActivity.this);
                SignManager signManager = new SignManager(SettingsActivity.this);
                signManager.clearLocalSignRecord();
                finish();
            }
        }, 500);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_settings;
    }
}
