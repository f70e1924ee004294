/*
 * Hosts a web form for the activity identified by the "id" extra and connects that page to native
 * screens. initUi reads the id and registers JSInterface as "androidJs". initData loads the page
 * and starts the auth helper. The publish button either calls the page's saveModify function or
 * opens the auth prompt. The page can call site() to open SearchPlaceActivity, and the chosen text
 * returns through onActivityResult into the page's site function. Both the hardware back key and
 * the back icon go through the same leave-confirmation dialog.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testpersonalcenter.recruit.FindExerciseActivity;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.UploadWebLayout;

import org.json.JSONObject;

public class FlexibleActivity extends BaseActivity {

    /**
     * Request code handed to the auth dialog. A RESULT_OK return with this code makes
     * onActivityResult ask the auth helper to update user info.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    private TextView tv_title;
    private String id;
    private ProgressBar progress;
    private UploadWebLayout v_upload_web;
    private AuthDialogUtils authDialog;
    /**
     * Argument passed to the page's saveModify JavaScript function when publishing.
     */
    private static final String save = "save";

    /**
     * Request code for SearchPlaceActivity, which is started from the page's site() call. It
     * differs from REQUEST_CODE_AUTH so onActivityResult can tell the two results apart.
     */
    private static final int REQUEST_SITE = 101;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        authDialog = new AuthDialogUtils(this);
        tv_title.setText("活动中心");
        tv_preview.setVisibility(View.VISIBLE);
        tv_preview.setText("发布");

        // Kept in a field because initData appends it to the page address.
        id = getIntent().getStringExtra("id");

        progress = (ProgressBar) findViewById(R.id.progress);
        v_upload_web = (UploadWebLayout) findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(progress);
        // Exposes JSInterface to the page as window.androidJs, so page scripts can call site() and
        // showActive(id).
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_flexible;
    }

    @Override
    protected void initData() {
        // The id is the last path segment of the page address.
        String url = "http://test-mall.shop.example/u/activityUp/" + id;
        v_upload_web.loadUrlDirectly(url);

        authDialog.getAuthData();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here by returning true. The screen then closes only through the
        // dialog's "返回" button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The negative button dismisses and finishes the activity. The positive button and a tap
     * outside the dialog only dismiss it, so the form stays open.
     */
    private void showBackDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("离开");
        dialog.setMessage("直接返回将会丢失当前填写的内容，是否返回?");
        dialog.setNegativeButton("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Handles the publish view (tv_preview) and the back icon. A publish tap does nothing when no
     * user info is stored.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_preview:
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
                if (userInfo != null) {
                    String iscard = userInfo.getIscard();
                    // Only an iscard of "3" or "4" may publish, and publishing delegates saving to
                    // the page's JavaScript. Any other value, including null, shows the auth
                    // prompt instead.
                    if (TextUtils.equals(iscard,"3") || TextUtils.equals(iscard,"4")){
                        v_upload_web.loadUrl("javascript:saveModify('" + save + "')");
                    } else {
                        authDialog.alertAuthDialog("您尚未认证，认证后才可以发布活动，是否去认证？" , REQUEST_CODE_AUTH);
                    }
                }

                break;
            case R.id.iv_back:
                showBackDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SITE) {
            // SearchPlaceActivity returns the chosen place under the "content" extra.
            String content = data.getStringExtra("content");
            // quote the place text so it cannot break out of the JS string literal
            v_upload_web.loadUrl("javascript:site(" + JSONObject.quote(content) + ")");
        }
        // Forwarded for every request code and result, not only the two handled in this method.
        v_upload_web.onActivityResult(requestCode, resultCode, data);

        // After a successful auth return, the stored userid goes to the auth helper's
        // updateUserInfo. Nothing happens when no user info is stored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_AUTH){
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
            if (userInfo != null) {
                String userid = userInfo.getUserid();
                authDialog.updateUserInfo(this,userid);
            }
        }
    }

    /**
     * Its methods are called from page JavaScript on the WebView's bridge thread, not on the UI
     * thread.
     */
    private class JSInterface {
        /**
         * The page calls this to pick a place. The answer comes back through onActivityResult with
         * REQUEST_SITE.
         */
        @JavascriptInterface
        public void site() {

            Intent intent = new Intent(FlexibleActivity.this,SearchPlaceActivity.class);
            startActivityForResult(intent,REQUEST_SITE);
        }

        /**
         * Opens FindExerciseActivity with the id given by the page. No result is expected.
         */
        @JavascriptInterface
        public void showActive(String id){
            Intent intent = new Intent(FlexibleActivity.this,FindExerciseActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }
    }
}
