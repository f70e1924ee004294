/*
 * Hosts the material picker page in a WebView with the pull-to-refresh gesture turned off, and
 * hands the page's choice to a list screen. initUi finds the views in the fragment's inflated
 * layout, and initData applies the WebView settings and posts one load of a fixed address. When
 * the page reports a chosen id through the androidJs bridge, MatchSListActivity is started with
 * that id.
 */
package com.vallenia.project.testcategory.matchSpectrum;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;

public class MatchSpectrumFragment extends BaseFragment {

    private WebView wv;
    private SwipeRefreshLayout srl;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_matchspectrum;
    }

    @Override
    protected void initUi() {
        wv = (WebView) contentView.findViewById(R.id.wv);
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        wv.post(new Runnable() {
            @Override
            public void run() {
                // The spinner is shown from code for this load even though the gesture is disabled
                // below; onPageFinished hides it.
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.example/materials");
            }
        });
        // With the gesture disabled, users cannot pull to reload, so the page loads only once for
        // each call to initData.
        srl.setEnabled(false);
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
        // Each Android token in the default user agent is replaced by the marker string before any
        // page is loaded.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "MATIXIANG_ADD"));
        // No WebChromeClient is set here, so the spinner is the only loading indicator this view
        // shows.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected void initAction() {

    }


    private class JSInterface {

        /**
         * 选中之后的列表
         */
        @JavascriptInterface
        public void materialChoiceOk(String id) {
            // The host activity is the context for the intent, and the id picked in the page is
            // passed as the extra that the list screen reads.
            Intent intent = new Intent(MatchSpectrumFragment.this.getActivity(), MatchSListActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }

        /**
         * 返回按钮，是否可以返回
         */
        @JavascriptInterface
        public void setWebGoBack(String bool) {
        }


    }
}
