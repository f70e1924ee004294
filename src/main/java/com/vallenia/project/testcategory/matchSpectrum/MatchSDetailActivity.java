/*
 * Shows one material's detail page in a WebView, loaded from a server path ending in the id passed
 * with the launching intent, and lets the page open a draw detail screen through a JavaScript
 * bridge. initUi reads the id and finds the views. initData configures the WebView, starts the
 * first load and makes pull-to-refresh reload the same address. The swipe spinner is turned on
 * before the first load and turned off by onPageFinished, while a separate progress bar tracks the
 * loading percent.
 */
package com.vallenia.project.testcategory.matchSpectrum;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;

public class MatchSDetailActivity extends BaseActivity {
    private SwipeRefreshLayout srl;
    private ProgressBar progress;
    private WebView wv;
    private String id;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_match_sdetail;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // If the caller left out the extra, id is null, and the string concatenation below then
        // appends the text null to the address.
        id = getIntent().getStringExtra("id");
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        progress = (ProgressBar) findViewById(R.id.progress);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
    }


    @Override
    protected void initData() {
        // Settings and clients have to be in place before the first loadUrl, which is why they are
        // applied first; this also relies on initUi having already assigned wv, srl and progress.
        initWebViewSettings();
        // Posting defers turning on the spinner and starting the first load until the queued
        // runnable runs on the UI thread, after the current layout pass.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.example/intelligent_choice_list/material/" + id);
            }
        });
        // The pull gesture turns on the spinner itself, so only the reload is needed here;
        // onPageFinished turns it off again.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wv.loadUrl("http://test-mall.example/intelligent_choice_list/material/" + id);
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
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //兼容https和http头
        }
        String userAgent = wv.getSettings().getUserAgentString();
        // Each occurrence of the token Android in the default user agent is replaced by the marker
        // string, so the server sees the altered agent on every request from this view.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "MATIXIANG_ADD"));
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar at that percent, so 40 fills it to 40; at 100
                // it is hidden, and the next reload brings it back.
                if (newProgress != 100) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                } else {
                    if (progress.getVisibility() == View.VISIBLE) progress.setVisibility(View.GONE);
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
        // Page script calls the JSInterface methods through the global name androidJs.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected void initAction() {

    }

    public void backClick(View view) {
        finish();
    }

    private class JSInterface {
        @JavascriptInterface
        public void toDrawableDetail(String id) {
            Intent intent = new Intent(MatchSDetailActivity.this, DrawDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }
}
