/*
 * Shows the goods comment list page from the Intent's "url" extra and bridges it as androidJs.
 * initData closes the screen on an empty url, then adds the bridge and loads the page. When the
 * page calls isLogin, it always gets an answer on the WebView's thread: the stored user's id and
 * token, or "-1" for both.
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
 * 商品评论列表：加载商品详情页传来的评论页面（"url"）
 */
public class GoodCommentListActivity extends WebViewActivity {

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty or missing url closes the screen, and the return skips all WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();

        // The bridge is added before loadUrl, so the page finds androidJs when it loads.
        wv.addJavascriptInterface(new GoodCommentListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        tv_toolbar_tile.setText("商品评论");
    }

    public class GoodCommentListInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GoodCommentListActivity.this);
                    // Both a stored user and a url accepted by isOwnPage are needed before the
                    // real id and token are sent.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(GoodCommentListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        // The fallback reply of "-1","-1" lets the page treat the visitor as
                        // logged out.
                        LogUtil.d(GoodCommentListActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')");
                    }
                }
            });
        }
    }
}
