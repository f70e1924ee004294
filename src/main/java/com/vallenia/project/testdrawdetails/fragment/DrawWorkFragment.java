/*
 * Shows the web page of works made from one painting in a WebView with pull-to-refresh, and lets
 * the page open an upload screen and a work's detail screen. initUi resolves the id and builds the
 * page address once. initData applies the WebView settings, starts the first load on the view's
 * queue and makes each pull reload that stored address. A WebViewClient stops the spinner when a
 * load finishes, and JSInterface is exposed to the page's script as "androidJs".
 */
package com.vallenia.project.testdrawdetails.fragment;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.NetWorkUtil;

public class DrawWorkFragment extends BaseFragment {
    private String id;
    /**
     * Filled in initUi once id is known. The first load and every refresh reuse this string, so a
     * change of id after initUi is not picked up.
     */
    private String url = "";
    private WebView wv;
    private SwipeRefreshLayout srl;

    public DrawWorkFragment() {
    }

    public DrawWorkFragment(String id) {
        this.id = id;
    }

    @Override
    protected void initUi() {
        // A fragment the system recreated has no id; the screen's "id" extra holds it.
        if (id == null) {
            id = getActivity().getIntent().getStringExtra("id");
        }
        // If neither the constructor nor the intent supplied an id, string concatenation writes
        // "null" into the path.
        url = "http://test-mall.gallery.example/painting_content/" + id + "/copys";
        wv = (WebView) contentView.findViewById(R.id.wv);
        srl = ((SwipeRefreshLayout) contentView.findViewById(R.id.srl));
        srl.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Deferred so the spinner and the load run after the current setup, with the settings from
        // initWebViewSettings already in place.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl(url);
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wv.loadUrl(url);
            }
        });
    }

    @Override
    protected void initAction() {

    }

    /**
     * Call before any load. It enables script, DOM storage, database and app cache, sets mixed
     * content on API 21 and above only, rewrites the "Android" token of the user agent, hooks the
     * spinner and registers the bridge.
     */
    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓冲的方式
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String userAgentString = wv.getSettings().getUserAgentString();
        wv.getSettings().setUserAgentString(userAgentString.replace("Android","MATIXIANG_ADD"));
        // Runs after each finished load, first or refreshed, and clears the pull spinner.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        wv.addJavascriptInterface(new JSInterface(),"androidJs");
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_drawwork;
    }

    /**
     * Being private does not hide it from the page, because the WebView reaches its annotated
     * public methods through the registered instance.
     */
    private class JSInterface{

        @JavascriptInterface
        public void uploadZuopin(String Id,String name){
            Intent intent = new Intent(getActivity(), SendOpusActivity.class);
            intent.putExtra("url", NetWorkUtil.getSendDrawOpusUrl(name, Id));
            startActivity(intent);
        }

        //打开作品详情
        @JavascriptInterface
        public void goCopysDetail(String id){
            // Opens the detail of the tapped work under the "id" extra, with the id taken from the
            // page, not from the fragment.
            Intent intent = new Intent(getActivity(), OpusDetailActivity2.class);
            intent.putExtra("id", id);
            getActivity().startActivity(intent);
        }

    }

}
