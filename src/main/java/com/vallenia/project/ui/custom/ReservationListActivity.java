/*
 * Shows the reservation list web page passed in the Intent's "url" extra and answers the page
 * through a bridge object it can reach as androidJs. initData closes the screen when the url is
 * empty, then adds the bridge and loads the page. Later the page calls isLogin to receive the
 * logged-in user's id and token, and calls RoutePush to open an entry's detail screen. The url
 * field is written in initData and read again in isLogin. JavaScript calls arrive off the main
 * thread, so each bridge method posts its work to the WebView before it touches the page or starts
 * an activity.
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

/**
 * 预约列表：u/{userid}/assign/1 的网页，与派单列表(assign/0)同一页面，详情进预约详情
 */
public class ReservationListActivity extends WebViewActivity {

    private String url;
    /**
     * RoutePush opens ReservationDetailActivity only when the page passes this exact page type. It
     * ignores any other value.
     */
    private final String PAGE_TYPE_RESERVATION_DETAIL = "customizeDrawInfo";

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // With no url there is nothing to show. finish() does not leave this method, so the return
        // stops the WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        // The caller's title replaces the toolbar text only when it is non-empty.
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        // The bridge is added before loadUrl, so androidJs already exists when the page's scripts
        // run.
        wv.addJavascriptInterface(new ReservationListInterface(), "androidJs");
        // A plain WebViewClient makes links open inside this WebView instead of handing them to a
        // browser.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("预约");
    }

    /**
     * 注入网页的Native接口
     */
    public class ReservationListInterface {

        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ReservationListActivity.this);
                    // The page gets no reply when no user is stored or when isOwnPage rejects the
                    // loaded url.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(ReservationListActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        // Calls the page's UAUidToken function with the user id and token as two
                        // quoted string arguments.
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
                    LogUtil.d(ReservationListActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    if (TextUtils.equals(pageType, PAGE_TYPE_RESERVATION_DETAIL)) {
                        Intent intent = new Intent(ReservationListActivity.this, ReservationDetailActivity.class);
                        // The page sends a relative path, which is appended to the fixed mall
                        // host. For example, "a/1" becomes that host followed by "a/1".
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }

    }

}
