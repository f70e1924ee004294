/*
 * Shows the "evaluate goods" page from the Intent's "url" extra and bridges it as androidJs.
 * initData closes the screen on an empty url, then adds the bridge and loads the page. The page
 * calls isLogin to get the user's id and token, and calls RouteGo when it is done, which closes
 * this screen. Nothing here sets an activity result.
 */
package com.vallenia.project.ui.shop;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 评价商品：加载订单列表/订单详情传来的评价页面（"url"）。调用方以startActivityForResult打开，
 * 返回后刷新订单页面
 */
public class GoodCommentStepOneActivity extends WebViewActivity {

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty url closes the screen at once, and the return skips the WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();

        // The bridge is registered before loadUrl, so both isLogin and RouteGo are callable when
        // the page runs.
        wv.addJavascriptInterface(new GoodCommentInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        tv_toolbar_tile.setText("评价商品");
    }

    public class GoodCommentInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodCommentStepOneActivity.this);
                    // The page gets no reply when nobody is logged in or isOwnPage rejects the
                    // url.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(GoodCommentStepOneActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        /**
         * 评价提交后页面返回，回到订单页面（调用方在onActivityResult里刷新）
         */
        @JavascriptInterface
        public void RouteGo() {
            // RouteGo arrives off the main thread. Posting to the WebView runs finish() on the
            // main thread.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
