/*
 * Shows a fixed activity-upload page in a plain WebView inside a SwipeRefreshLayout. initUi finds
 * the views. initData configures the WebView and then posts the first load with the refresh
 * spinner on. initAction makes pull-to-refresh reload the same address. The WebViewClient stops
 * the spinner when a page finishes. The chrome client drives the progress bar.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;

public class ReleaseActivitiesActivity extends BaseActivity {

    private WebView wv;
    private SwipeRefreshLayout srl;
    private ProgressBar progress;
    private String id;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");

        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        progress = (ProgressBar) findViewById(R.id.progress);
        srl.setColorSchemeResources(R.color.colorAccent);

        wv = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_release_activities;
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Posting to the view's queue defers the spinner and the first load until after the
        // current UI pass.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.shop.example/u/activityUp/21879");
            }
        });
    }



    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same fixed address. The spinner started by the gesture is cleared in
                // onPageFinished.
                wv.loadUrl("http://test-mall.shop.example/u/activityUp/21879");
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

        // setMixedContentMode exists only from API 21. It lets http resources load inside https
        // pages.
        if (Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // String.replace swaps every "Android" in the default user agent for a fixed marker, so
        // requests from this WebView carry a changed agent string.
        String ua = wv.getSettings().getUserAgentString();
        String substitutionUa = ua.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(substitutionUa);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and nothing here makes it visible again. Later reloads
                // therefore show only the refresh spinner. Values below 100 just update the bar.
                if (newProgress == 100) {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                } else {
                    progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the spinner for both the first load and each pull-to-refresh.
                srl.setRefreshing(false);
            }
        });
        // Registered as "androidJs", but JSInterface declares no methods, so the page can call
        // nothing on it.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }


    /**
     * The back icon closes the screen. tv_complete only shows a toast.
     */
    public void click(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                showShortToast("完成");
                break;
        }
    }

    private class JSInterface{

    }
}
