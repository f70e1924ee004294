/*
 * Loads a free-drawing detail page from the url extra and serves three androidJs calls from it.
 * isLogin hands over the user id and token or -1s, RoutePush opens the go-to-draw page or the
 * login page, and imgListShow opens the image preview. Each call posts its work to the web view,
 * so it runs on the UI thread.
 */
package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 免费画详情："customizeFreeInfo"的网页，由免费画列表、我来画、需求列表和免费画消息带url打开
 */
public class FreeDrawDetailActivity extends WebViewActivity {
    /**
     * This is the only pageType that RoutePush acts on. Other values are logged and ignored.
     */
    private final String PAGE_TYPE_GO_TO_DRAW = "customizeFreeMe";// 我来画

    /**
     * Holds the start address. It is set once in initData and never changed, so isLogin tests the
     * same value on every call.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty url closes the activity before the bridge is added, so no bridge call runs
        // without a start address.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new FreeDrawDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("免费画详情");
    }

    public class FreeDrawDetailInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(FreeDrawDetailActivity.this);
                    // The test is on the start url kept in the field, not on wv.getUrl(). It
                    // therefore gives the same answer for every page this web view reaches.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(FreeDrawDetailActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(FreeDrawDetailActivity.this, "JSInterface.isLogin", "userInfo==null");
                        // Because of this branch, the page always gets a UAUidToken call, with -1
                        // for both values when there is no login or isOwnPage refuses.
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
                    LogUtil.d(FreeDrawDetailActivity.this, "routePush", "pagetType=" + pageType + ",url=" + url);
                    if (TextUtils.equals(pageType, PAGE_TYPE_GO_TO_DRAW)) {// 我来画
                        // Without a login, only the login page opens, and nothing here repeats the
                        // route after the user logs in.
                        if (GlobalInfoManager.getUserInfo(FreeDrawDetailActivity.this) == null) {
                            startActivity(new Intent(FreeDrawDetailActivity.this, LoginActivity.class));
                        } else {
                            Intent intent = new Intent(FreeDrawDetailActivity.this, GotoDrawActivity.class);
                            // The page's path is appended to a fixed base with no separator added.
                            // For example, the path p?id=7 yields the base followed directly by
                            // p?id=7.
                            intent.putExtra("url", "http://test-mall.example/" + url);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(FreeDrawDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    // Turns a JSON-like array into a comma list by deleting every quote and
                    // bracket. Example: ["a.jpg","b.jpg"] becomes a.jpg,b.jpg, two entries. An
                    // empty array leaves one empty entry, which then gets only the suffix.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    String[] photos;
                    if (photoArraysShort.contains(",")) {
                        photos = photoArraysShort.split(",");
                    } else {
                        photos = new String[]{photoArraysShort};
                    }
                    for (int i = 0; i < photos.length; i++) {
                        // Appends the same suffix to every entry, e.g. a.jpg becomes
                        // a.jpg?x-oss-process=image/quality,q_80.
                        photos[i] = TextUtils.concat(photos[i], "?x-oss-process=image/quality,q_80").toString();
                    }
                    Intent intent = new Intent(FreeDrawDetailActivity.this, ImagesPreviewActivity.class);
                    intent.putExtra("photos", photos);
                    // index must be a decimal integer string. Integer.parseInt throws
                    // NumberFormatException on anything else, inside this Runnable on the UI
                    // thread.
                    intent.putExtra("originalIndex", Integer.parseInt(index));
                    intent.putExtra("title", "看图");
                    startActivity(intent);
                }
            });
        }
    }
}
