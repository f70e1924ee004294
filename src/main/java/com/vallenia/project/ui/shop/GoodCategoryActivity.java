/*
 * Shows the goods category page from the Intent's "url" extra and bridges it as androidJs. isLogin
 * always answers the page: with the user's id and token, or with "-1","-1" when no user is stored
 * or isOwnPage rejects the url. When the page calls RoutePush with the type "mallList",
 * GoodListActivity opens on the shop host plus the path the page sent.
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

/**
 * 商品分类：加载商城主页传来的分类页面（"url"），点击分类打开该分类的商品列表
 */
public class GoodCategoryActivity extends WebViewActivity {

    private String url;

    /**
     * RoutePush opens the goods list only for this page type. Other types do nothing.
     */
    private final String PAGE_TYPE_MALL_LIST = "mallList"; // 商品列表

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty url closes the screen before the bridge and page are set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();

        // The bridge is added before loadUrl, so androidJs is present when the category page's
        // scripts run.
        wv.addJavascriptInterface(new GoodCategoryInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        tv_toolbar_tile.setText("商品分类");
    }

    public class GoodCategoryInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodCategoryActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(GoodCategoryActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(GoodCategoryActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            // The type is checked on the calling thread, so calls for other page types never post
            // anything.
            if (TextUtils.equals(pageType, PAGE_TYPE_MALL_LIST)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(GoodCategoryActivity.this, "JsInterface", "pageType=" + pageType + ",url=" + url);
                        Intent intent = new Intent(GoodCategoryActivity.this, GoodListActivity.class);
                        // The relative path from the page is appended to the fixed shop host. For
                        // example, "list/3" becomes that host followed by "list/3".
                        intent.putExtra("url", "http://test-mall.shop.example/" + url);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
