/*
 * Shows a web page for taking on a drawing and bridges its script under "androidJs". isLogin
 * answers the page with the user's id and token, or "-1" for both. RoutePush opens only the
 * free-draw detail screen and ignores every other page type. Both calls post their work to the
 * WebView's thread. The url saved in initData is the reference isTrustedPage compares the shown
 * page against.
 */
package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class GotoDrawActivity extends WebViewActivity {

    private final String PAGE_TYPE_FREE_DRAW_DETAIL = "customizeFreeInfo";// 免费画详情

    /**
     * Start url from the intent; bridge calls can only arrive after it is set, because the bridge
     * is added later in initData.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // A missing or empty url finishes the screen before any WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new GotoDrawInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    private boolean isTrustedPage(String pageUrl) {
        if (pageUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(url);
        return base.getHost() != null && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("我来画");
    }

    public class GotoDrawInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // The origin check runs before the user lookup, so a page that has navigated
                    // elsewhere is treated exactly like a signed-out user and receives "-1".
                    LoginUserInfo userInfo = isTrustedPage(wv.getUrl())
                            ? GlobalInfoManager.getUserInfo(GotoDrawActivity.this) : null;
                    if (userInfo != null) {
                        LogUtil.d(GotoDrawActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        // Replies through the page's UAUidToken function with id and token as
                        // quoted strings.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(GotoDrawActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','"
                                + "-1" + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GotoDrawActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    // Only the detail page type is handled; other values are logged and dropped.
                    if (TextUtils.equals(pageType, PAGE_TYPE_FREE_DRAW_DETAIL)) {// 免费画详情
                        Intent intent = new Intent(GotoDrawActivity.this, FreeDrawDetailActivity.class);
                        // The page's relative path is appended to a fixed base address.
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
