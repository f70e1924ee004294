/*
 * Shows a page from the activityShow path for the id extra in a WebView with pull-to-refresh.
 * initUi binds the views and sets a fixed title. initData configures the WebView and queues the
 * first load, and initAction makes a pull reload the same URL. The page-finished callback stops
 * the refresh spinner, and the progress callback shows the bar again for each new load, so both
 * indicators follow every reload and not only the first.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;

public class FindExerciseActivity extends BaseActivity {

    private WebView wv;
    private TextView tv_title;
    private ProgressBar progress;
    private String id;
    private SwipeRefreshLayout srl;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("活动");

        // Appended to the URL unchanged; the same value serves the first load and every refresh.
        id = getIntent().getStringExtra("id");

        srl = (SwipeRefreshLayout) findViewById(R.id.srl);

        progress = (ProgressBar) findViewById(R.id.progress);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Posted so the load runs after setup finishes on the UI thread; settings and clients are
        // installed first, so the first page already uses them.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("http://web.example/u/activityShow/" + id);
            }
        });
    }


    @Override
    protected void initAction() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull issues the same URL load as initData; onPageFinished below then stops the
                // spinner.
                wv.loadUrl("http://web.example/u/activityShow/" + id);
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
        // Every "Android" in the default agent string is replaced, so "Android 9" becomes
        // "MATIXIANG_ADD 9".
        String u = old.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(u);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress != 100) {
                    // Unlike the recruit screens, the bar is made visible again below 100, so a
                    // refresh that starts after the bar was hidden still shows progress.
                    progress.setVisibility(View.VISIBLE);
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
                // Also runs for the first load, where it has no effect because no refresh is in
                // progress.
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_enterprise_recruit;
    }

    @Override
    protected void initToolbar() {
    }

    public void click(View v) {
        // Only the back icon is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
