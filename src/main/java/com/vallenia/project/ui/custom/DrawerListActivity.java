/*
 * Shows the artist list page in the inherited WebView and answers its script through the androidJs
 * bridge. The url extra is loaded and also serves as the origin for the check in isLogin, which
 * sends the stored user id and token back only while the WebView shows a page with the same scheme
 * and host. RoutePush opens either an artist detail screen or, for a logged-in user, the want-draw
 * screen. Both get a page-supplied path appended to a fixed base address.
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

/**
 * 画师 —— 全部画师
 */

public class DrawerListActivity extends WebViewActivity {

    /**
     * Start page; it is also the reference origin for the check in isLogin.
     */
    private String url;
    private final String PAGE_TYPE_DRAWER_DETAIL = "customizeArtistUser";//画师详情点击事件，type为 customizeArtistUser
    private final String PAGE_TYPE_WANT_DRAW = "customizeWantDraw";//想让画师画

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // With no url there is nothing to show, so the activity finishes before touching the
        // WebView.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        wv.addJavascriptInterface(new DrawerListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("找画师");
    }

    public class DrawerListInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    String pageUrl = wv.getUrl();
                    // A null current url is parsed as an empty string, which has no scheme, so the
                    // check below returns early instead of throwing.
                    Uri page = Uri.parse(pageUrl == null ? "" : pageUrl);
                    Uri home = Uri.parse(url);
                    // Same-origin rule: the page's scheme and host must both be present and equal
                    // the start url's, ignoring case, while paths may differ freely.
                    if(page.getScheme() == null || !page.getScheme().equalsIgnoreCase(home.getScheme()) || page.getHost() == null || !page.getHost().equalsIgnoreCase(home.getHost())) {
                        return;
                    }
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(DrawerListActivity.this);
                    if(userInfo != null) {
                        LogUtil.d(DrawerListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());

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
                    LogUtil.d(DrawerListActivity.this, "routePush", "pagetType=" + pagetType + ",url=" + url);
                    
                    if(TextUtils.equals(pagetType, PAGE_TYPE_DRAWER_DETAIL)){
                        Intent intent = new Intent(DrawerListActivity.this, DrawerDetailActivity.class);
                        intent.putExtra("url", "http://shop.example/" + url);
                        startActivity(intent);
                    }else if(TextUtils.equals(pagetType, PAGE_TYPE_WANT_DRAW)){
                        // Without a stored login the user is sent to LoginActivity and the
                        // want-draw screen is not opened; the page itself gets no reply.
                        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(DrawerListActivity.this);
                        if(userInfo == null) {
                            startActivity(new Intent(DrawerListActivity.this, LoginActivity.class));
                            return;
                        }

                        Intent intent = new Intent(DrawerListActivity.this, WantDrawActivity.class);
                        intent.putExtra("url", "http://shop.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
