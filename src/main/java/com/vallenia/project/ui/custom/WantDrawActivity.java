/*
 * Shows the "want a painter to draw" web page from the Intent's "url" extra and lets the page ask
 * for the login through the androidJs bridge. initData closes the screen on an empty url, applies
 * an optional title, adds the bridge and loads the page. When the page later calls isLogin, the
 * stored user's id and token are passed back to the page's UAUidToken function.
 */
package com.vallenia.project.ui.custom;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 想让画师画：定制页的"customizeWantDraw"网页，由定制首页、找画师、画师详情带url打开
 */

public class WantDrawActivity extends WebViewActivity {

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty or missing url closes the screen, and the return skips all WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        // The bridge is registered before loadUrl, so the page's scripts find androidJs as soon as
        // they run.
        wv.addJavascriptInterface(new WantDrawInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("想让画师画");
    }

    public class WantDrawInterface {
        @JavascriptInterface
        public void isLogin() {
            // JavaScript calls come in off the main thread. Posting to the WebView runs the reply
            // where WebView calls are allowed.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(WantDrawActivity.this);
                    // The page gets no reply at all when nobody is logged in or isOwnPage rejects
                    // the url.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(WantDrawActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());

                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }
    }
}
