/*
 * Shows the drawing's material web page in a pull-to-refresh WebView, using the same load, refresh
 * and WebView settings as the huaga page. Its JavaScript bridge offers one call, which opens the
 * material detail screen for the material the page picked.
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
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;

public class DrawKnowFragment extends BaseFragment {
    private SwipeRefreshLayout srl;
    private WebView wv;
    /**
     * Address built in initUi from the id and reused by the first load and by every refresh.
     */
    private String url = "", id;

    public DrawKnowFragment() {
    }

    public DrawKnowFragment(String id) {
        this.id = id;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_drawknow;
    }

    @Override
    protected void initUi() {
        // A fragment the system recreated has no id; the screen's "id" extra holds it.
        if (id == null) {
            id = getActivity().getIntent().getStringExtra("id");
        }
        url = "https://test-mall.drawapp.example/painting_content/" + id + "/material";
        wv = (WebView) contentView.findViewById(R.id.wv);
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void initData() {
        initWebViewSettings();

        // Runs once the view is attached, starting the spinner with the first load; onPageFinished
        // clears it.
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
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = wv.getSettings().getUserAgentString();
        // Swaps every "Android" in the user agent for "DRAWAPP_ADD", the same as on the huaga
        // page.
        userAgent = userAgent.replace("Android", "DRAWAPP_ADD");
        wv.getSettings().setUserAgentString(userAgent);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });

        // Exposes goMaterialsInfo to page script as androidJs.goMaterialsInfo.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {
        @JavascriptInterface
        public void goMaterialsInfo(String ID, String materialsName) {
            IntelligentMaterialChild materialChild;
            // Only the id and name are known here; they are wrapped in an IntelligentMaterialChild
            // and sent as the "material" extra.
            materialChild = new IntelligentMaterialChild(ID,materialsName);
            Intent intent = new Intent(getContext(), MaterialDetail2Activity.class);
            intent.putExtra("material", materialChild);
            // Started through the fragment itself rather than through its context.
            DrawKnowFragment.this.startActivity(intent);
        }
    }
}
