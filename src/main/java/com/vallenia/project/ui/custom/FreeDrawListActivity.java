/*
 * Hosts a web page listing free-draw items and gives its script an "androidJs" bridge with two
 * calls. isLogin answers the page with the signed-in user's id and token. It sends "-1" for both
 * when no user is signed in, or when the shown page differs in scheme, host or port from the start
 * url. RoutePush opens a native screen chosen by a page-type string. Both calls post their work to
 * the WebView's thread. The start url is stored before the bridge is added, so isTrustedPage
 * always has it to compare against.
 */
package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class FreeDrawListActivity extends WebViewActivity {
    /**
     * Page-type values that RoutePush matches exactly against its first argument; any other value
     * is logged and ignored.
     */
    private final String PAGE_TYPE_FREE_DRAW_APPLY = "customizeFreeDraw";// 申请免费画
    private final String PAGE_TYPE_FREE_DRAW_DETAIL = "customizeFreeInfo";// 免费画详情
    private final String PAGE_TYPE_GO_TO_DRAW = "customizeFreeMe";// 我来画


    /**
     * Start url from the launching intent, set in initData and used by isTrustedPage as the
     * reference origin.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // A missing or empty url closes the screen before the WebView or bridge is set up, so the
        // rest of initData never runs.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        // A non-empty intent title is written to the toolbar; an empty one leaves the toolbar text
        // unchanged.
        if(!TextUtils.isEmpty(title)){
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        // Registered before loadUrl so the bridge object is present on the first page the WebView
        // loads.
        wv.addJavascriptInterface(new FreeDrawInterface(), "androidJs");
        // With a plain WebViewClient set, links the page follows load inside this WebView instead
        // of being handed to another app.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("免费画");
    }

    private boolean isTrustedPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(url);
        String host = home.getHost();
        String scheme = home.getScheme();
        return host != null && scheme != null
                && host.equalsIgnoreCase(page.getHost())
                && scheme.equalsIgnoreCase(page.getScheme())
                && page.getPort() == home.getPort();
    }

    public class FreeDrawInterface {
        @JavascriptInterface
        public void isLogin() {
            // Bridge calls arrive on a background thread, so the work is posted to the WebView's
            // thread, where getUrl and loadUrl must be called.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(FreeDrawListActivity.this);
                    if (userInfo != null && isTrustedPage(wv.getUrl())) {
                        LogUtil.d(FreeDrawListActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        // Replies by calling the page's UAUidToken function with id and token as
                        // quoted string arguments.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(FreeDrawListActivity.this, "JSInterface.isLogin", "userInfo==null");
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
                    LogUtil.d(FreeDrawListActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    // Applying needs a signed-in user; without one the login screen opens instead
                    // of the apply screen.
                    if (TextUtils.equals(pageType, PAGE_TYPE_FREE_DRAW_APPLY)) {// 申请免费画
                        if (GlobalInfoManager.getUserInfo(FreeDrawListActivity.this) == null) {
                            startActivity(new Intent(FreeDrawListActivity.this, LoginActivity.class));
                        } else {
                            Intent intent = new Intent(FreeDrawListActivity.this, FreeDrawApplyActivity.class);
                            // The page supplies a relative path, which is appended to a fixed base
                            // address to form the next screen's url.
                            intent.putExtra("url", "http://test-mall.example/" + url);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_FREE_DRAW_DETAIL)) {// 免费画详情
                        Intent intent = new Intent(FreeDrawListActivity.this, FreeDrawDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_GO_TO_DRAW)) {// 我来画
                        // Same login gate as the apply route.
                        if (GlobalInfoManager.getUserInfo(FreeDrawListActivity.this) == null) {
                            startActivity(new Intent(FreeDrawListActivity.this, LoginActivity.class));
                        } else {
                            Intent intent = new Intent(FreeDrawListActivity.this, GotoDrawActivity.class);
                            intent.putExtra("url", "http://test-mall.example/" + url);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
