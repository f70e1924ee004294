/*
 * Shows the mall list page in the inherited WebView and answers the page's script through a bridge
 * object named androidJs. The page calls isLogin to receive the current user id and token, and
 * RoutePush to ask for a native goods detail screen. Both bridge methods hand their work to the
 * WebView's thread with post before touching the WebView or starting an activity.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.ui.web.WebViewActivity;

/**
 * 商品更多推荐
 */

public class RecommendationMoreActivity extends WebViewActivity {
    /**
     * The only page type RoutePush reacts to.
     */
    private final String PAGE_TYPE_MALL_DETAIL = "mallDetail";

    @Override
    protected void initData() {
        // A missing or empty title extra leaves the toolbar text as it is.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tv_toolbar_tile.setText(title);
        initWebViewSettings();
        // Registered before loadUrl, so the bridge is present when the first page runs its script.
        wv.addJavascriptInterface(new GoodListInterface(), "androidJs");
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to an external browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl("https://test-mall.paintshop.example/mall/list?category=");
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("商品推荐");
    }
    public class GoodListInterface {
        @JavascriptInterface
        public void isLogin() {
            // Bridge methods run on a WebView background thread, and the WebView may only be used
            // from its own thread, hence the post.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    String currentUrl = wv.getUrl();
                    Uri current = currentUrl == null ? null : Uri.parse(currentUrl);
                    // Replies only while the shown page is https on the mall host; on any other
                    // page the token is never sent.
                    if (current == null || !"https".equals(current.getScheme())
                            || !"test-mall.paintshop.example".equals(current.getHost())) return;
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(RecommendationMoreActivity.this);
                    // For user id 42 and token abc this loads javascript:UAUidToken('42','abc');
                    // with no logged-in user both arguments are -1.
                    if (userInfo != null) wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    else wv.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1 + "')");
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(String pageType, final String url) {
            // Any other page type is ignored.
            if (TextUtils.equals(pageType, PAGE_TYPE_MALL_DETAIL)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent detailIntent = new Intent(RecommendationMoreActivity.this, GoodDetailActivity.class);
                        detailIntent.putExtra("url", "https://test-mall.paintshop.example/" + url);
                        startActivity(detailIntent);
                    }
                });
            }
        }
    }
}
