/*
 * Shows the recruitment job list for the intent's id in a WebView with pull-to-refresh. Page
 * script calls androidJs to open a company detail, a job, or the new-job screen, each started for
 * a result with the same request code. Whenever any of those screens returns, whatever its result
 * code, the page's refresh() function is called so the list can reflect changes made there.
 * Pull-to-refresh reloads the list address, and the spinner stops when the page finishes loading.
 */
package com.vallenia.project.testpersonalcenter.recruit;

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
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;

public class EnterpriseRecruitActivity extends BaseActivity {

    /**
     * One code shared by all three child screens, so onActivityResult cannot tell which one
     * returned and always refreshes.
     */
    private static final int REQUEST_CODE = 100;

    private String id;
    private TextView tv_title;
    private WebView wv;
    private ProgressBar progress;
    private SwipeRefreshLayout srl;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_enterprise_recruit;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Appended to the list address for both the first load and every pull refresh.
        id = getIntent().getStringExtra("id");
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("招聘中心");
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Posted so the first load runs on a later main-loop pass, after initData has returned.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("http://mall-test.paintapp.example/u/newJobList/" + id);
            }
        });
    }

    @Override
    protected void initAction() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A full reload, unlike the script refresh() used in onActivityResult;
                // onPageFinished below ends the spinner.
                wv.loadUrl("http://mall-test.paintapp.example/u/newJobList/" + id);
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
                // The bar hides at the first 100 and is not shown again, so later pull reloads
                // show only the refresh spinner.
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
                // Ends the pull-to-refresh spinner that onRefresh started, once the reloaded page
                // has finished.
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {
        @JavascriptInterface
        public void lockResume(String id){
            Intent intent = new Intent(EnterpriseRecruitActivity.this, CompanyDetailActivity.class);
            intent.putExtra("id", id);
            // Started for a result so that returning from the company page triggers refresh() on
            // this list.
            startActivityForResult(intent, REQUEST_CODE);
        }
        @JavascriptInterface
        public void newJobshow(String id){
            Intent intent = new Intent(EnterpriseRecruitActivity.this, FindRecruitActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", "招聘中心");
            // This screen receives the same "title" extra that CompanyDetailActivity passes when
            // it opens a job.
            startActivityForResult(intent, REQUEST_CODE);
        }
        @JavascriptInterface
        public void newJob(String id){
            Intent intent = new Intent(EnterpriseRecruitActivity.this, EnterpriseRecruitPreActivity.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Any view routed to click closes the screen, whichever view it was.
     */
    public void click(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so even a back press from the child screen runs refresh() in
        // the page.
        if (requestCode == REQUEST_CODE){
            wv.loadUrl("javascript:refresh()");
        }
    }
}
