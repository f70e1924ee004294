/*
 * Shows a job page from the newJobshow path in a WebView with pull-to-refresh and lets the page
 * open user and company screens. The edit action appears only when the logged-in user's id equals
 * the id extra. Tapping it starts RecruitUpdateActivity for a result. When that screen finishes
 * with RESULT_OK, the page's refresh function is called in place, so the edit shows without a full
 * reload. initUi must run before initData and initAction, which use the views and id it sets.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;

public class FindRecruitActivity extends BaseActivity {

    private WebView wv;
    private TextView tv_title;
    private ProgressBar progress;
    private String id;
    private SwipeRefreshLayout srl;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        // May be null when the caller passes no title; setText then shows an empty header.
        String title = getIntent().getStringExtra("title");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        id = getIntent().getStringExtra("id");

        // With no logged-in user the edit action stays hidden. Otherwise the stored user id must
        // match the id extra exactly, and TextUtils.equals also treats two nulls as equal.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo == null) {
            tv_preview.setVisibility(View.GONE);
        } else {
            if (TextUtils.equals(userInfo.getUserid(), id)) {
                tv_preview.setVisibility(View.VISIBLE);
            } else {
                tv_preview.setVisibility(View.GONE);
            }
        }
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);

        progress = (ProgressBar) findViewById(R.id.progress);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Posted so the first load runs after the current UI-thread setup rather than inside it.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("http://web.example/u/newJobshow/" + id);
            }
        });
    }


    @Override
    protected void initAction() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same URL; onPageFinished below stops the spinner.
                wv.loadUrl("http://web.example/u/newJobshow/" + id);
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
        String old = wv.getSettings().getUserAgentString();
        String u = old.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(u);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and never shown again, so later loads show no bar and
                // pulls rely on the spinner alone.
                if (newProgress != 100) {
                    progress.setProgress(newProgress);
                } else {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * Methods that page script calls as androidJs.showOther and androidJs.lockResume; each passes
     * the page's id on as the id extra of a new screen.
     */
    private class JSInterface {
        @JavascriptInterface
        public void showOther(String userid) {
            Intent intent = new Intent(FindRecruitActivity.this, UserDetailActivity.class);
            intent.putExtra("id", userid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void lockResume(String userid) {
            // Opens CompanyDetailActivity with the id the page supplies.
            Intent intent = new Intent(FindRecruitActivity.this, CompanyDetailActivity.class);
            intent.putExtra("id", userid);
            startActivity(intent);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_enterprise_recruit;
    }

    @Override
    protected void initToolbar() {
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_preview:
                // The same id that decided the action's visibility is sent on, and
                // RecruitUpdateActivity adds it to its edit URL after the user id.
                Intent intent = new Intent(this, RecruitUpdateActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out with RESULT_CANCELED, leaves the page as
        // it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // Calls the page's own refresh function in place rather than loading the URL
                    // again.
                    wv.loadUrl("javascript:refresh()");
                    break;
            }
        }
    }

    /**
     * Matched in onActivityResult; the value only has to be the same on both sides.
     */
    private static final int REQUEST_CODE = 100;

}
