/*
 * Shows a company page for the intent's id in a WebView whose script calls back into the app
 * through the androidJs object. The tv_preview button appears only when the logged-in user's id
 * equals that id. The page reports whether a resume exists and whether saving worked, which sets
 * isResume, isFlag and the button text. click answers by calling saveModify('modify') or
 * saveModify('save') in the page. Chat opens ChatActivity only when either side's iscard is "3" or
 * "4"; otherwise an auth dialog is raised through the handler, and a successful auth result
 * refreshes the stored user info.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;

public class CompanyDetailActivity extends BaseActivity {

    /**
     * Passed to the auth dialog and matched again in onActivityResult to recognise the auth
     * screen's return.
     */
    private static final int REQUEST_CODE_AUTH = 100;

    private WebView wv;
    private ProgressBar progress;
    private String id;
    private String url;
    private TextView tv_preview;
    private AuthDialogUtils authDialog;
    private boolean isSuccess = false;

    /**
     * JavascriptInterface methods run on a WebView background thread, so chat posts message 1
     * here. The no-arg Handler is bound to the main looper because the activity is created on the
     * main thread, so the dialog is shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);
            }
        }
    };

    private static final String modify = "modify";
    private static final String save = "save";
    /**
     * true means the next tap on tv_preview enters edit mode with 'modify'; false means the next
     * tap sends 'save'.
     */
    private boolean isFlag = true;
    /**
     * Set by the page through isHaveResume; it decides whether click toggles modes or saves at
     * once.
     */
    private boolean isResume = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_company_detail;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        authDialog = new AuthDialogUtils(this);
        tv_title.setText("公司详情");
        // This id is both the page key and the value compared with the viewer's user id to detect
        // their own company.
        id = getIntent().getStringExtra("id");
        url = "http://mall-test.paintapp.example/u/companyResume/" + id;
        progress = (ProgressBar) findViewById(R.id.progress);
        wv = (WebView) findViewById(R.id.wv);
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        // Only the owner sees the edit button, so guests and other users never reach the
        // tv_preview case in click.
        if (userInfo != null){
            if (TextUtils.equals(userInfo.getUserid(), id)){
                tv_preview.setVisibility(View.VISIBLE);
            }else {
                tv_preview.setVisibility(View.GONE);
            }
        }else {
            tv_preview.setVisibility(View.GONE);
        }
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        initWebViewSettings();
        authDialog.getAuthData();
        // Posted so the load runs on a later pass of the main loop, after initData has returned.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(url);
            }
        });
    }

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Marks requests as coming from the app so the web page can tell
        String ua = wv.getSettings().getUserAgentString();
        wv.getSettings().setUserAgentString(ua.replace("Android", "MATIXIANG_ADD"));
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Values below 100 update the bar. At 100 the bar is hidden once, and it is never
                // made visible again for later loads.
                if (newProgress != 100) {
                    progress.setProgress(newProgress);
                } else if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // Exposes the JSInterface methods to page script as window.androidJs; on API 17 and above,
        // script can reach only methods annotated @JavascriptInterface.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {
        @JavascriptInterface
        public void jobShow(String id){
            Intent intent = new Intent(CompanyDetailActivity.this, FindRecruitActivity.class);
            intent.putExtra("title", "招聘中心");
            intent.putExtra("id", id);
            startActivity(intent);
        }

        @JavascriptInterface
        public void succeed(final boolean success){
            // Called on a WebView thread, so field and text changes are posted to the UI thread.
            // Success returns the button to modify mode, and failure leaves it waiting to save.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    isSuccess = success;
                    if (isSuccess){
                        isFlag = true;
                        tv_preview.setText("修改");
                    }else {
                        isFlag = false;
                        tv_preview.setText("完成");
                    }
                }
            });
        }

        @JavascriptInterface
        public void isHaveResume(final boolean flag){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike succeed, this leaves isFlag as it is and only changes isResume and
                    // the label.
                    isResume = flag;
                    if (flag){
                        tv_preview.setText("修改");
                    }else {
                        tv_preview.setText("完成");
                    }
                }
            });
        }

        @JavascriptInterface
        public void shares(String title, String imgUrl){
            // Shares this page's own address together with the title and image the page supplies.
            ShareCompanyDialog.shareCompany(CompanyDetailActivity.this, url, imgUrl, title);
        }

        @JavascriptInterface
        public void chat(String userid, String username, String otherIscard){
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(CompanyDetailActivity.this);
            if (userInfo == null){
                startActivity(new Intent(CompanyDetailActivity.this, LoginActivity.class));
            }else {
                String iscard = userInfo.getIscard();
                // Chat is allowed when either the viewer or the other party has iscard "3" or "4";
                // the self check below still blocks chatting with oneself.
                if (TextUtils.equals(iscard, "3") || TextUtils.equals(iscard, "4") || TextUtils.equals(otherIscard, "3") || TextUtils.equals(otherIscard, "4")){
                    if (TextUtils.equals(userInfo.getUserid(), userid)){
                        new AlertDialog.Builder(CompanyDetailActivity.this).setMessage("不能和自己聊天！").show();
                    }else {
                        Intent intent = new Intent(CompanyDetailActivity.this, ChatActivity.class);
                        intent.putExtra("tUserid", userid);
                        intent.putExtra("tUsername", username);
                        startActivity(intent);
                    }
                }else {
                    // Only the message code is sent; handleMessage turns it into the auth prompt
                    // on the main thread.
                    handler.sendEmptyMessage(1);
                }
            }
        }

        @JavascriptInterface
        public void showOther(String id){
            Intent intent = new Intent(CompanyDetailActivity.this, UserDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    public void click(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_preview:
                // Trace with a resume and isFlag true: the first tap sets isFlag false and sends
                // 'modify', and the next tap sends 'save'. isFlag turns true again only when the
                // page calls succeed(true). Without a resume, every tap sends 'save'.
                if (isResume){
                    if (isFlag){
                        isFlag = false;
                        tv_preview.setText("完成");
                        wv.loadUrl("javascript:saveModify('modify')");
                    }else {
                        wv.loadUrl("javascript:saveModify('save')");
                    }
                }else {
                    tv_preview.setText("完成");
                    wv.loadUrl("javascript:saveModify('save')");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from the auth request refreshes user info; a cancelled auth leaves it
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH){
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
            if (userInfo != null){
                authDialog.updateUserInfo(this, userInfo.getUserid());
            }
        }
    }
}
