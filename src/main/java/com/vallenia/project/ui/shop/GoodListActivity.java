/*
 * Shows a product list page from the "url" extra and lets it ask for login state and open product
 * detail pages through the androidJs bridge. initData closes the activity when no URL is given and
 * applies an optional "title" extra. It then adds the bridge before loading the page, so the first
 * load can already use it.
 */
package com.vallenia.project.ui.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class GoodListActivity extends WebViewActivity {

    private String url;

    private final String PAGE_TYPE_MALL_DETAIL = "mallDetail"; // 商品详情

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The extra title replaces the fixed one set in initToolbar only if initData runs after
        // initToolbar.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();

        wv.addJavascriptInterface(new GoodListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        tv_toolbar_tile.setText("商品列表");
    }

    public class GoodListInterface {

        /**
         * Same reply as the detail page: the real userid and token when a user is logged in and
         * isOwnPage(url) holds, otherwise "-1" for both.
         */
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodListActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(GoodListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(GoodListActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')");
                    }
                }
            });
        }

        /**
         * Only mallDetail is handled, and it is checked before posting. The relative url is
         * appended to the mall base address and passed as the "url" extra that GoodDetailActivity
         * requires and reads its id query parameter from.
         */
        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            if (TextUtils.equals(pageType, PAGE_TYPE_MALL_DETAIL)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(GoodListActivity.this, "JsInterface", "pageType=" + pageType + ",url=" + url);
                            Intent intent = new Intent(GoodListActivity.this, GoodDetailActivity.class);
                            intent.putExtra("url", "http://test-mall.example/" + url);
                            startActivity(intent);
                    }
                });
            }
        }
    }
}
