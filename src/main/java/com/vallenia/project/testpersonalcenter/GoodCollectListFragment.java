/*
 * Loads the logged-in user's collected goods as a mall web page whose address is built from the
 * user id, and reloads it on every onResume. The page talks back through the object registered as
 * "androidJs": isLogin hands the user id and token to the page's UAUidToken function, and
 * RoutePush opens GoodDetailActivity for a mall-detail route. Android calls these bridge methods
 * on a background thread, so each one uses wv.post to reach the UI thread before touching the view
 * or starting an activity. With no logged-in user initData returns early, url stays null and
 * nothing is ever loaded.
 */
package com.vallenia.project.testpersonalcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 我的收藏里的"商品"页：ui.my.GoodCollectListActivity的Fragment版，加载收藏商品的网页，
 * 点击商品打开商品详情
 */
public class GoodCollectListFragment extends BaseFragment {

    private WebView wv;
    private ProgressBar progress;
    /**
     * Null until initData finds a user; onResume loads only when it is set.
     */
    private String url;

    /**
     * The only route type RoutePush acts on; other types are ignored.
     */
    private final String PAGE_TYPE_MALL_DETAIL = "mallDetail";

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_good_collect_list;
    }

    @Override
    protected void initUi() {
        wv = (WebView) contentView.findViewById(R.id.wv);
        progress = (ProgressBar) contentView.findViewById(R.id.progress);
    }

    @Override
    protected void initData() {
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
        if (userInfo == null) {
            return;
        }
        // The page is loaded in onResume, not here, so the first show and every return use the
        // same path.
        url = "http://test-mall.app-service.example/u/" + userInfo.getUserid() + "/bookmark/mall";
        initWebViewSettings();
        // Registers the bridge before the first load so the page's script can find "androidJs"
        // when it runs.
        wv.addJavascriptInterface(new GoodCollectListInterface(), "androidJs");
        // A plain WebViewClient keeps link navigation inside wv instead of handing it to a
        // browser.
        wv.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initAction() {

    }

    /**
     * 每次回到此页都重新加载，详情页里取消的收藏随之消失
     */
    @Override
    public void onResume() {
        super.onResume();
        // Empty when no user was found in initData.
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        // The mixed-content setting exists only from API 21; older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String userAgent = wv.getSettings().getUserAgentString();
        // Every "Android" in the agent string is replaced by the app's own marker, which the page
        // can check for.
        wv.getSettings().setUserAgentString(userAgent.replace("Android", "EXAMPLEAPP_ADD"));
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Example: at 40 the bar shows 40; at 100 it is hidden once and stays hidden until
                // the next load starts.
                if (newProgress != 100) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                } else if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    public class GoodCollectListInterface {

        @JavascriptInterface
        public void isLogin() {
            if (getActivity() == null) {
                return;
            }
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Only pages under the mall's host get the user id and token; any other
                    // address makes the call do nothing.
                    String currentUrl = wv.getUrl();
                    if (currentUrl == null || !currentUrl.startsWith("http://test-mall.app-service.example/")) {
                        return;
                    }
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                    if (userInfo != null) {
                        LogUtil.d(getActivity(), "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        // The id and token are placed inside single quotes as arguments of the
                        // page's script call.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(String type, final String url) {
            if (getActivity() == null) {
                return;
            }
            // The route argument is compared with null allowed; a null type matches nothing.
            if (TextUtils.equals(type, PAGE_TYPE_MALL_DETAIL)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
                        // The page sends a path relative to the mall's host, which is prefixed
                        // here to form the detail page address.
                        intent.putExtra("url", "http://test-mall.app-service.example/" + url);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
