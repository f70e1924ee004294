/*
 * Shows the user's project or trade list as a web page and bridges its script under "androidJs".
 * isLogin passes the user's id and token to UAUidToken only when a user is signed in and isOwnPage
 * accepts the start url. Otherwise the page gets no reply. RoutePush opens ProjectDetailActivity
 * for the project-detail page type. Both calls post their work to the WebView's thread.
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

public class ProjectListActivity extends WebViewActivity {
    /**
     * The only page type RoutePush acts on; it is matched exactly.
     */
    private final String PAGE_TYPE_PROJECT_DETAIL = "customizeProjectInfo";// 项目详情

    /**
     * Start url from the intent; isLogin passes this field to isOwnPage.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // A missing or empty url finishes the screen before any WebView setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new ProjectListInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Card value "3" or "4" gives the project-list title and any other value the trade-list
        // title. With no signed-in user, the base toolbar text stays.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo != null) {
            if (TextUtils.equals(userInfo.getIscard(), "3")) {
                tv_toolbar_tile.setText("我的项目");
            } else if (TextUtils.equals(userInfo.getIscard(), "4")) {
                tv_toolbar_tile.setText("我的项目");
            } else {
                tv_toolbar_tile.setText("我的交易");
            }
        }
    }

    public class ProjectListInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ProjectListActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(ProjectListActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        // Replies through the page's UAUidToken function with id and token as
                        // quoted strings.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(ProjectListActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    // Other page types are logged and ignored.
                    if (TextUtils.equals(pageType, PAGE_TYPE_PROJECT_DETAIL)) {// 项目详情
                        Intent intent = new Intent(ProjectListActivity.this, ProjectDetailActivity.class);
                        // Here url is RoutePush's parameter, which shadows the start url field. It
                        // is appended as a path to a fixed base address.
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
