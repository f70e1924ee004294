/*
 * Lists delivery addresses in a web page and lets the page open the native add/edit screen or
 * close itself. Login is checked first and the url extra second; if either fails, the screen
 * closes. initData only prepares the bridge, while onResume loads url each time the screen comes
 * to the front, so returning from NewReceiveAddressActivity shows fresh data. When this screen
 * closes, OrderInfoEnsureActivity asks its own page to reload the address.
 */
package com.vallenia.project.ui.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 收货地址列表
 */
public class ReceiveAddressListActivity extends WebViewActivity {
    /**
     * Launch URL; it is loaded on every resume and checked by isOwnPage before the token is sent.
     */
    private String url;

    private final String PAGE_TYPE_NEW_RECEIVE_ADDRESS = "orderEditAddress";//新增/修改地址

    @Override
    protected void initData() {
        if (GlobalInfoManager.getUserInfo(ReceiveAddressListActivity.this) == null) {
            startActivity(new Intent(ReceiveAddressListActivity.this, LoginActivity.class));
            ReceiveAddressListActivity.super.finish();
            return;
        }
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();
        wv.addJavascriptInterface(new AddressListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        // Loading here rather than in initData reloads the list whenever the edit screen, or any
        // other activity on top, returns.
        wv.loadUrl(url);
        super.onResume();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("收货地址");
    }

    public class AddressListInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ReceiveAddressListActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(ReceiveAddressListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            // Only the add/edit pageType is handled, and its path is appended to the mall host
            // prefix. The edit screen is started without a result, so the list relies on onResume
            // to refresh.
            if (TextUtils.equals(pageType, PAGE_TYPE_NEW_RECEIVE_ADDRESS)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ReceiveAddressListActivity.this, NewReceiveAddressActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Lets the page close this screen. No result is set, and the caller's onActivityResult
         * still refetches the address because it checks only the request code.
         */
        @JavascriptInterface
        public void RouteGo() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result code, asking the page to refresh through
        // $mutual.refresh().
        wv.loadUrl("javascript:$mutual.refresh()");
    }
}
