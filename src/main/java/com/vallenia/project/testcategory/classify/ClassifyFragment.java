/*
 * Shows a remote web page in a WebView inside a pull-to-refresh layout, and lets the page's
 * scripts open the book-details screen. initData first configures the WebView through
 * initWebViewSettings, then loads the page with the spinner shown. Both the first load and each
 * pull-to-refresh load the same URL, and the WebViewClient's onPageFinished turns the spinner off
 * for either case. Script calls come in through a bridge object registered under the name
 * androidJs.
 */
package com.vallenia.project.testcategory.classify;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.testbookdetails.BookDetailsActivity;

public class ClassifyFragment extends BaseFragment {

    private WebView wv;
    private SwipeRefreshLayout srl;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initUi() {
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) contentView.findViewById(R.id.wv);

    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Deferred to the view's message queue so the spinner and the first load start once the
        // views are attached.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.example/painting_class");
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture has already turned the spinner on; onPageFinished turns it off
                // once the reload completes.
                wv.loadUrl("http://test-mall.example/painting_class");
            }
        });
    }

    @Override
    protected void initAction() {

    }

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(wv.getSettings().LOAD_DEFAULT);//设置WebView缓存模式
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);//设置WebView是否阻止网络图片
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if(Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(wv.getSettings().MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // String.replace swaps every occurrence of "Android" in the default user agent for the
        // literal token, so the server sees the changed string on every request from this WebView.
        String ua = wv.getSettings().getUserAgentString();
        wv.getSettings().setUserAgentString(ua.replace("Android", "MATIXIANG_ADD"));


        // Only onPageFinished is overridden, so links and other navigation keep the WebView's
        // default handling.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }

        });
        // Page scripts reach the bridge as the global object androidJs, for example
        // androidJs.paintClass(a, b).
        wv.addJavascriptInterface(new JSInterface(), "androidJs");


    }



    private class JSInterface{
        @JavascriptInterface
        public void paintClass(String fication, String category) {
            Intent intent = new Intent(getContext(),BookDetailsActivity.class);
            // isFlag is always true from this entry point; the receiving activity reads category
            // and fication by these keys.
            intent.putExtra("isFlag",true);
            intent.putExtra("category",category);
            intent.putExtra("fication",fication);
            startActivity(intent);
        }
    }
}
