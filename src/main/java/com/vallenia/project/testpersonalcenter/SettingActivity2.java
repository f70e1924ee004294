/*
 * Settings screen whose click handler sends row taps to account, watermark, help, about and web
 * pages, clears local caches, and logs the user out after confirmation. Cache clearing deletes
 * three cache directories on a worker thread, then posts the result back through a handler bound
 * to the main looper. Logout shows a progress indicator and, after 500 ms, clears the stored user,
 * the HTTP token header and local sign-in records before finishing.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.ui.settings.AboutActivity;
import com.vallenia.project.ui.settings.AccountBoundActivity;
import com.vallenia.project.ui.settings.AccountSecurityActivity;
import com.vallenia.project.ui.settings.HelpAndFeedBackActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.sign.SignManager;

public class SettingActivity2 extends BaseActivity {
    /**
     * Created during construction on the main thread, so cleanCache's worker can post UI updates
     * through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void initAction() {
        WindowStatusUtils.status(this);
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_settings2;
    }


    /**
     * Rows without their own screen open WebViewActivity (or HelpAndFeedBackActivity) with the
     * page title and address in the extras "title" and "url".
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_binding:
                startActivity(new Intent(SettingActivity2.this, AccountBoundActivity.class));
                break;
            case R.id.layout_safe:
                startActivity(new Intent(SettingActivity2.this, AccountSecurityActivity.class));
                break;
            case R.id.layout_watermark:
                startActivity(new Intent(SettingActivity2.this, WatermarkActivity.class));
                break;
            case R.id.layout_cache:
                cleanCache();
                break;
            case R.id.layout_guidance:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "认证指导");
                intent.putExtra("url", "http://test-mall.example/svip");
                startActivity(intent);
                break;
            case R.id.layout_help:
                Intent intent2 = new Intent(this, HelpAndFeedBackActivity.class);
                intent2.putExtra("title", "帮助与意见反馈");
                intent2.putExtra("url", "http://test-mall.example/help");
                startActivity(intent2);
                break;
            case R.id.layout_collect:
                Intent intent3 = new Intent(this, WebViewActivity.class);
                intent3.putExtra("title", "联系我们");
                intent3.putExtra("url", "http://test-mall.example/contact");
                startActivity(intent3);
                break;
            case R.id.layout_about:
                startActivity(new Intent(SettingActivity2.this, AboutActivity.class));
                break;
            case R.id.layout_exit:
                showExitLoginEnsureDialog();
                break;
        }
    }

    /**
     * 清除本地缓存
     */
    private void cleanCache() {
        showLoadingIndicator("缓存清理中...");
        // The three deletions run one after another on a new thread to keep file work off the UI
        // thread; the indicator shown above stays up until all three finish.
        new Thread() {
            @Override
            public void run() {
                // 清除ImageLoader图片缓存内容
                FileUtil.deleteImageLoaderDicFiles();
                // 清除抽卡缓存内容
                FileUtil.deleteDrawCardDicFiles();
                // 清除上传视频封面和视频帧缓存内容
                FileUtil.deleteVideoCoverAndFrameImageDicFiles();

                // Indicator and toast calls must run on the main thread, so they go back through
                // handler.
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

    /**
     * 显示退出登录确认窗口
     */
    private void showExitLoginEnsureDialog() {

        final MaterialDialog dialog = new MaterialDialog(this);

        // Only "确定" continues to exitLogin; "取消" just closes the dialog.
        dialog.setTitle("退出登录")
                .setMessage("确定退出登录吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitLogin();
            }
        });
        dialog.show();
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        showLoadingIndicator("正在退出登录...");

        // exitLogin is reached from a click on the main thread, so this Handler uses the main
        // looper and the delayed work runs there after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingIndicator();
                showShortToast("已退出登录");

                // 清除本地存储的用户登录信息
                GlobalInfoManager.clearLocalUserInfo(SettingActivity2.this);
                GlobalInfoManager.setUserInfo(SettingActivity2.this, null);

                // 清空httpclient的header中的android_token
                AsyncHttpClientUtil.removeAndroidTokenFromHeader(SettingActivity2.this);

                // 清空本地签到记录
                new SignManager(SettingActivity2.this).clearLocalSignRecord();

                finish();
            }
        }, 500);
    }

}
