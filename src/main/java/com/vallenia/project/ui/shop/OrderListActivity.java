/*
 * Shows the user's order list as a web page and routes links from it to the native detail, review
 * and logistics screens. Without a logged-in user it opens LoginActivity and closes before any
 * page is loaded. An isPayFailed extra, set by OrderInfoEnsureActivity after a failed payment,
 * switches the start page to the id=0 variant. Unlike the other order screens, the token check
 * here looks at the host of the page currently shown rather than at a launch url.
 */
package com.vallenia.project.ui.shop;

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
 * 订单
 */

public class OrderListActivity extends WebViewActivity {
    private final String PAGE_TYPE_ORDER_DETAIL = "orderOrderDetail";//订单详情
    /**
     * Has the same value as on the order detail screen; here it is used to reload the list after a
     * review.
     */
    private final int REQUEST_CODE_COMMENT_GOOD = 10009;
    private final String PAGE_TYPE_COMMENT_GOOD = "OrderSingleEvaluation";//评价商品
    private final String PAGE_TYPE_LOGISTICS_INFO = "orderTrack";//物流信息

    @Override
    protected void initData() {
        //判断是否登录
        if (GlobalInfoManager.getUserInfo(OrderListActivity.this) == null) {
            startActivity(new Intent(OrderListActivity.this, LoginActivity.class));
            OrderListActivity.super.finish();
            return;
        }
        // Defaults to false, so a normal launch loads the plain orders page.
        boolean isPayFailed = getIntent().getBooleanExtra("isPayFailed", false);

        initWebViewSettings();
        //load webview
        wv.addJavascriptInterface(new OrderListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        if (isPayFailed) {
            wv.loadUrl("http://test-mall.example/order/orders?id=0");
        } else {
            wv.loadUrl("http://test-mall.example/order/orders");
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("订单");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COMMENT_GOOD) {
            // Reloads the plain list even if the screen was opened with isPayFailed, so the id=0
            // variant is dropped after a review.
            wv.loadUrl("http://test-mall.example/order/orders");
        }
    }

    public class OrderListInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(OrderListActivity.this);
                    // String.valueOf turns a null result from wv.getUrl() into the text null,
                    // whose parsed host is null, so no token is sent. Otherwise the host must
                    // equal the mall host exactly.
                    if (userInfo != null && TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(), "test-mall.example")) {
                        LogUtil.d(OrderListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        /**
         * pageType picks one of three native screens, each given the page-supplied path appended
         * to the mall host prefix; other values are ignored. Only the review screen is opened for
         * a result.
         */
        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(pageType, PAGE_TYPE_ORDER_DETAIL)) {
                        Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_COMMENT_GOOD)) {
                        Intent intent = new Intent(OrderListActivity.this, GoodCommentStepOneActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivityForResult(intent, REQUEST_CODE_COMMENT_GOOD);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_LOGISTICS_INFO)) {
                        Intent intent = new Intent(OrderListActivity.this, LogisticsInfoActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
