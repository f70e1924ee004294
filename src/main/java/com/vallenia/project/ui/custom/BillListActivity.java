/*
 * Hosts a web bill list in the inherited WebView and exposes a bridge named androidJs through
 * which the page can fetch the stored user id and token and ask to open a bill detail. A request
 * with the detail page type starts BillDetailActivity on a url built from a fixed base address.
 * BillDetailActivity then loads that url and offers its own payment bridge.
 */
package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class BillListActivity extends WebViewActivity {

    private String url;
    /**
     * Only RoutePush requests whose pageType equals this value open a screen; all other types are
     * ignored.
     */
    final private String PAGE_TYPE_BILL_DETAIL = "customizeDrawInfo";

    @Override
    protected void initData() {
        // A missing or empty url extra finishes the activity without loading or bridging anything.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        wv.addJavascriptInterface(new BillListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("派单");
    }

    /**
     * 注入网页的Native接口
     */
    public class BillListInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(BillListActivity.this);
                    // Credentials go to the page's UAUidToken function only when a user is stored
                    // and isOwnPage accepts the url field.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(BillListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(BillListActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    if (TextUtils.equals(pageType, PAGE_TYPE_BILL_DETAIL)) {
                        Intent intent = new Intent(BillListActivity.this, BillDetailActivity.class);
                        // Here url is the parameter, which shadows the field. It is appended to
                        // the fixed base address as given, with no separator added and no title
                        // extra passed along.
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }

    }

}
