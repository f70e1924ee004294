/*
 * Shows a web list page in the inherited WebView and answers two calls from its script through the
 * androidJs bridge. initData reads the url extra, which also fixes the scheme and host that the
 * login bridge accepts, and then loads it. isLogin hands the stored user id and token back to a
 * page on that same origin, and RoutePush opens a native detail screen chosen by a page-type
 * string. Bridge calls arrive off the UI thread, so each one posts its work to the WebView.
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

/**
 * 需求
 */

public class CustomListActivity extends WebViewActivity {

    /**
     * Start page from the url extra; it is set before the bridge is added, and isTrustedPage later
     * reads it as the reference origin.
     */
    private String url;
    private final String PAGE_TYPE_CUSTOM_DETAIL = "customizeDrawInfo";//自定义作品详情
    private final String PAGE_TYPE_FREE_DRAW_DETAIL = "customizeFreeInfo";//免费作品详情

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // Without a start page there is nothing to load and no origin to trust, so the screen
        // closes at once.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        // Registered before loadUrl so the first loaded page already sees the androidJs object.
        wv.addJavascriptInterface(new CustomListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    /**
     * True only when the scheme and host both match the start url, ignoring case. A null url, a
     * page with no scheme or host, or any other host gives false, and the path is not compared.
     */
    private boolean isTrustedPage(String pageUrl) {
        if(pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri trusted = Uri.parse(url);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(trusted.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(trusted.getHost());
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("需求");
    }

    public class CustomListInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Checks the page currently shown when the posted task runs, so the id and
                    // token are not sent once the WebView has moved to another origin.
                    if(!isTrustedPage(wv.getUrl())) {
                        return;
                    }
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(CustomListActivity.this);
                    if(userInfo != null) {
                        LogUtil.d(CustomListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());

                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() +"','"+ userInfo.getToken() +"')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pagetType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(CustomListActivity.this, "routePush", "pagetType=" + pagetType + ",url=" + url);
                    
                    if(TextUtils.equals(pagetType, PAGE_TYPE_CUSTOM_DETAIL)){
                        Intent intent = new Intent(CustomListActivity.this, CustomDetailActivity.class);
                        intent.putExtra("url", "http://shop.example/" + url);
                        startActivity(intent);
                    }else if(TextUtils.equals(pagetType, PAGE_TYPE_FREE_DRAW_DETAIL)){
                        Intent intent = new Intent(CustomListActivity.this, FreeDrawDetailActivity.class);
                        intent.putExtra("url", "http://shop.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
