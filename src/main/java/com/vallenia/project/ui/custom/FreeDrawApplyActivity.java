/*
 * Loads the free-drawing application page from the url extra and answers its isLogin call through
 * the androidJs bridge. Before it hands over the user id and token, it checks that the current
 * page has the start url's full origin. It always replies, and it sends -1 for both values when
 * the check fails.
 */
package com.vallenia.project.ui.custom;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 申请免费画：免费画列表"customizeFreeDraw"的网页，登录后才会打开
 */
public class FreeDrawApplyActivity extends WebViewActivity {

    /**
     * Holds the start address that isSameOrigin measures the current page against.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty url closes the activity before the bridge exists, so isSameOrigin never meets a
        // null start url from a bridge call.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new FreeDrawApplyInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    private boolean isSameOrigin(String pageUrl) {
        if (pageUrl == null || url == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(home.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(home.getHost())
                && page.getPort() == home.getPort();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("申请免费画");
    }

    public class FreeDrawApplyInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(FreeDrawApplyActivity.this);
                    // The page current at call time is checked, not the start url, so after the
                    // user navigates to another origin the page gets -1s.
                    if (userInfo != null && isSameOrigin(wv.getUrl())) {
                        LogUtil.d(FreeDrawApplyActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    } else {
                        // Sending -1 for both id and token covers both cases: no login, or a page
                        // of another origin.
                        LogUtil.d(FreeDrawApplyActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','"
                                + "-1" + "')");
                    }
                }
            });
        }
    }
}
