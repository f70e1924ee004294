/*
 * Shows the drawing's huaga web page in a pull-to-refresh WebView and lets the page call back into
 * the app through a JavaScript bridge. initUi builds the address from the id and finds the views.
 * initData applies the WebView settings and starts the first load, and each refresh reloads the
 * same address. The bridge opens either the add-to-huaga screen, after a login check, or a huaga
 * detail screen built from JSON that the page passes.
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
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.testdrawdetails.AddIntoHuagaActivity2;
import com.vallenia.project.ui.login.LoginActivity;
import com.google.gson.Gson;

public class DrawHuagaFragment extends BaseFragment {
    private SwipeRefreshLayout srl;
    private WebView wv;
    /**
     * Page address, set in initUi from the id and reloaded on every refresh.
     */
    private String url = "", id;

    public DrawHuagaFragment() {
    }

    public DrawHuagaFragment(String id) {
        this.id = id;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_drawwork;
    }

    @Override
    protected void initUi() {
        // A fragment the system recreated has no id; the screen's "id" extra holds it.
        if (id == null) {
            id = getActivity().getIntent().getStringExtra("id");
        }
        url = "https://test-mall.drawapp.example/painting_content/" + id + "/huaga";
        wv = (WebView) contentView.findViewById(R.id.wv);
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
    }

    @Override
    protected void initData() {
        initWebViewSettings();

        // Posted to the view, so it runs once the view is attached; the spinner starts together
        // with the first load.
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
                // Pull-to-refresh reloads the same address, and onPageFinished clears the spinner.
                wv.loadUrl(url);
            }
        });
    }

    @Override
    protected void initAction() {

    }

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        // JavaScript must be on for the page itself and for the androidJs bridge added below.
        wv.getSettings().setJavaScriptEnabled(true);

        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks mixed http content by default; compatibility mode
            // lets some of it load on the https page.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = wv.getSettings().getUserAgentString();
        // Each "Android" in the user agent becomes "DRAWAPP_ADD", so "Linux; Android 9" turns into
        // "Linux; DRAWAPP_ADD 9" and the page sees that token.
        userAgent = userAgent.replace("Android", "DRAWAPP_ADD");
        wv.getSettings().setUserAgentString(userAgent);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner after the first load and after every refresh.
                srl.setRefreshing(false);
            }
        });

        // Page script reaches the methods below as androidJs.addHuaga and androidJs.goHuagaList.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    private class JSInterface {
        @JavascriptInterface
        public void addHuaga(String darwId, String drawThumb, String drawTitle, String drawIntro) {
            LoginUserInfo localLoginUser = GlobalInfoManager.getUserInfo(getContext());
            if (localLoginUser == null) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            Intent intent = new Intent(getContext(), AddIntoHuagaActivity2.class);
            // The four page arguments pass through unchanged under these extra keys, including the
            // spelling "darwId".
            intent.putExtra("darwId", darwId);
            intent.putExtra("drawThumb", drawThumb);
            intent.putExtra("drawTitle", drawTitle);
            intent.putExtra("drawIntro", drawIntro);
            getContext().startActivity(intent);
        }

        @JavascriptInterface
        public void goHuagaList(String huaga) {
            Gson gson = new Gson();
            // The page passes a huaga as a JSON string, which Gson turns into a Huaga for the "hg"
            // extra.
            Huaga hg = gson.fromJson(huaga, Huaga.class);
            Intent intent = new Intent(getActivity(), HuagaDetailActivity2.class);
            intent.putExtra("hg", hg);
            getActivity().startActivity(intent);
        }
    }
}
