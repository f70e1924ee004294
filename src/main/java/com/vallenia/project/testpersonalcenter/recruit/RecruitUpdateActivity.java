/*
 * Loads an edit page for an existing entry and saves it through the page. initData builds the URL
 * from the logged-in user's id and the id extra, and the action text runs the page's
 * saveModify('save'). The page answers through androidJs.succeed. A true answer sets RESULT_OK and
 * finishes, which FindRecruitActivity's onActivityResult turns into a page refresh.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.os.Build;
import android.os.Bundle;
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

public class RecruitUpdateActivity extends BaseActivity {

    private WebView wv;
    private TextView tv_title;
    private ProgressBar progress;
    private String id;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_preview.setVisibility(View.VISIBLE);
        tv_title.setText("招聘中心");
        tv_preview.setText("保存");

        // The id of the entry to edit, passed by FindRecruitActivity; it becomes the last URL
        // segment.
        id = getIntent().getStringExtra("id");

        progress = (ProgressBar) findViewById(R.id.progress);
        wv = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Declared final so the anonymous Runnable can capture it. With no logged-in user nothing
        // is loaded and the WebView stays empty.
        final LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo != null){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // For user id 7 and id 42 the URL path ends in newJob/7/edit/42.
                    wv.loadUrl("http://web.example/u/newJob/" + userInfo.getUserid() + "/" + "edit"+"/" +id);
                }
            });
        }
    }


    @Override
    protected void initAction() {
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
        // Every "Android" in the default agent is swapped for that token, as in the other recruit
        // screens.
        String u = old.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(u);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once the page reaches 100 and is not shown again for later
                // loads.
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
            }
        });
        // Registered under androidJs so page script can call succeed.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {
        @JavascriptInterface
        public void succeed(boolean isSaved) {
            // Only true ends the screen; false leaves it open with no result set, so the caller
            // does not refresh.
            if (isSaved) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_enterprise;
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
                // Runs saveModify('save') inside the current page; the save result arrives later
                // through succeed.
                wv.loadUrl("javascript:saveModify('save')");
                break;
        }
    }

    private static final String save = "save";

}
