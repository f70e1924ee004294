package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class GotoDrawActivity extends WebViewActivity {

    private final String PAGE_TYPE_FREE_DRAW_DETAIL = "customizeFreeInfo";// 免费画详情

    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new GotoDrawInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("我来画");
    }

    public class GotoDrawInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(GotoDrawActivity.this);
                    if (userInfo != null) {
                        LogUtil.d(GotoDrawActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(GotoDrawActivity.this, "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','"
                                + "-1" + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(GotoDrawActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    if (TextUtils.equals(pageType, PAGE_TYPE_FREE_DRAW_DETAIL)) {// 免费画详情
                        Intent intent = new Intent(GotoDrawActivity.this, FreeDrawDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
