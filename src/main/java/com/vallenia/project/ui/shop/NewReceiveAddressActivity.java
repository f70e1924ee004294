/*
 * Shows an address form page and picks its mode from the URL. The exact add-address URL means a
 * new address; any other URL means editing an existing one, with a delete button. The page can ask
 * for credentials through isLogin and close the screen through RouteGo.
 */
package com.vallenia.project.ui.shop;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class NewReceiveAddressActivity extends WebViewActivity {

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // This is an exact string comparison, so the same address with an extra query parameter
        // counts as edit mode. In edit mode the delete button only calls the page's delAddress
        // function, and what that script does is up to the page.
        if (!TextUtils.equals("http://test-mall.example/order/editAddress/add", url)) {
            tv_toolbar_tile.setText("编辑收货地址");
            iv_toolbar_menu.setImageResource(R.mipmap.ic_delete_forever_black_24dp);
            iv_toolbar_menu.setVisibility(View.VISIBLE);
            iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wv.loadUrl("javascript:delAddress()");
                }
            });
        } else {
            tv_toolbar_tile.setText("新建收货地址");
        }

        initWebViewSettings();

        wv.addJavascriptInterface(new NewAddressInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();


    }

    public class NewAddressInterface {

        /**
         * Unlike the other shop pages, this sends no reply when the user is logged out or the url
         * fails isOwnPage.
         */
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(NewReceiveAddressActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(NewReceiveAddressActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        /**
         * Lets the page close this screen; the finish call is posted through wv like every other
         * bridge action.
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
}
