/*
 * Shows the mall home page in a WebView and connects it to native screens. initUi binds the views,
 * initData configures the WebView and loads the index page with the pull-to-refresh spinner
 * showing, and initAction wires the search, category, cart and refresh controls. Page scripts call
 * back through the JSInterface object registered as androidJs. Through it they ask for login
 * credentials, request native screens by page type and report the cart count. The cart badge
 * tv_cart_num is set from three places: the bridge, onResume, and changeCartNum, which the hosting
 * activity calls.
 */
package com.vallenia.project.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.shop.GoodCategoryActivity;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.ui.shop.GoodListActivity;
import com.vallenia.project.ui.shop.SettleInActivity;
import com.vallenia.project.ui.shop.ShopCartActivity;
import com.vallenia.project.ui.shop.ShopSearchActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

public class FragmentShop extends BaseFragment {
    private SwipeRefreshLayout srl;
    private WebView wv;
    private ProgressBar progress;

    private TextView tv_cart_num;

    /**
     * Page-type strings that the web page passes to RoutePush and RoutePushHot; each one is
     * compared with TextUtils.equals to pick which native activity to open.
     */
    private final String PAGE_TYPE_MALL_LIST = "mallList";
    private final String PAGE_TYPE_MALL_DETAIL = "mallDetail";
    private final String PAGE_TYPE_SETTLE_IN = "mallHCRuZhu";
    private final String PAGE_TYPE_MALL_HOT = "mallListHot";
    private final String PAGE_TYPE_TOP_AD = "mallCustom";

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initUi() {
        srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) contentView.findViewById(R.id.wv);
        progress = (ProgressBar) contentView.findViewById(R.id.progress);
        tv_cart_num = (TextView) contentView.findViewById(R.id.tv_cart_num);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // The first load runs from the view's message queue after initData returns, so the refresh
        // spinner is turned on before loading starts; onPageFinished turns it off.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.shop.example/mall/index");
            }
        });
    }

    @Override
    protected void initAction() {
        contentView.findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ShopSearchActivity.class));
            }
        });
        contentView.findViewById(R.id.iv_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),GoodCategoryActivity.class);
                intent.putExtra("url", "http://test-mall.shop.example/mall/category");
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.iv_shop_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ShopCartActivity.class));
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the index address again instead of reloading the current
                // page, so it returns to the start page even after the user has navigated inside
                // the WebView.
                wv.loadUrl("http://test-mall.shop.example/mall/index");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the badge when nobody is logged in. When a user is logged in, the badge is left as
        // it was last set, because the count comes from the page or from a broadcast.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
        if (userInfo == null) {
            tv_cart_num.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before the first loadUrl, because JavaScript, storage, the bridge and the changed
     * user agent apply only to pages loaded after they are set.
     */
    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        wv.getSettings().setAllowFileAccess(true); //设置可以访问文件
        wv.getSettings().setAppCacheEnabled(true);//开启应用程序缓存
        wv.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        wv.getSettings().setDatabaseEnabled(true);//开启 database storage API 功能
        wv.getSettings().setBlockNetworkImage(false);//解决图片不显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许访问http与https混合的网页
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String spec = wv.getSettings().getUserAgentString();
        // Replaces each occurrence of Android in the user agent with the marker so the page can
        // tell it runs inside this app; for example, Linux; Android 9 becomes Linux; SHOPAPP_ADD
        // 9.
        spec = spec.replace("Android", "SHOPAPP_ADD");
        wv.getSettings().setUserAgentString(spec);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar follows the load; at 100 it is hidden. Nothing in this class
                // makes it visible again, so later loads such as a pull-to-refresh show no bar.
                if (newProgress != 100) {
                    progress.setProgress(newProgress);
                } else {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the refresh indicator, whether initData or a pull-to-refresh started it,
                // once a page load finishes.
                srl.setRefreshing(false);
            }
        });
        // Exposes JSInterface to page scripts under the name androidJs; scripts can call only the
        // methods annotated with @JavascriptInterface.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * A null or empty count, or exactly the string 0, hides the badge. Any other text, such as 3
     * or 99+, is shown as given and is not parsed.
     */
    private void setCartNum(String cartNum) {
        if (TextUtils.isEmpty(cartNum) || TextUtils.equals(cartNum,"0")) {
            tv_cart_num.setVisibility(View.GONE);
        } else {
            tv_cart_num.setVisibility(View.VISIBLE);
            tv_cart_num.setText(cartNum);
        }
    }

    /**
     * Called by the hosting activity's broadcast receiver. It skips the update while the fragment
     * is detached or before initUi has bound the badge view.
     */
    public void changeCartNum(String cartNum) {
        if (getActivity() != null) {
            if (tv_cart_num != null) {
                setCartNum(cartNum);
            }
        }
    }

    /**
     * The WebView calls bridge methods on a background thread. Each method therefore returns early
     * when the fragment is detached and posts its view work to the WebView, which runs it on the
     * UI thread.
     */
    public class JSInterface {

        @JavascriptInterface
        public void isLogin() {

            if (getActivity() == null) {
                return;
            }
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Answers the page by calling its UAUidToken function. The real user id and
                    // token are sent when a user is logged in and the current page's host is the
                    // mall host; otherwise both are -1. String.valueOf turns a null URL into the
                    // text null, whose parsed host is null, so the check fails instead of
                    // throwing.
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                    String userid = "-1";
                    String token = "-1";
                    if (userInfo != null && TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(), "test-mall.shop.example")) {
                        LogUtil.d(getActivity(),"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(getActivity(),"JSInterface.isLogin","userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + userid + "','" + token + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            if (getActivity() == null) {
                return;
            }
            // The relative url from the page is appended to the mall base address after a slash,
            // and the result goes to the chosen activity as the url extra. Page types not listed
            // here, including mallListHot, do nothing.
            if (TextUtils.equals(pageType, PAGE_TYPE_MALL_DETAIL)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),GoodDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });

            } else if (TextUtils.equals(pageType, PAGE_TYPE_MALL_LIST)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),GoodListActivity.class);
                        intent.putExtra("url", "http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });
            } else if (TextUtils.equals(pageType, PAGE_TYPE_SETTLE_IN)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),SettleInActivity.class);
                        intent.putExtra("url", "http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });
            } else if (TextUtils.equals(pageType, PAGE_TYPE_TOP_AD)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),WebViewActivity.class);
                        intent.putExtra("url", "http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });
            }
        }
        @JavascriptInterface
        public void RoutePushHot(final String pageType, final String url, final String title) {
            if (getActivity() == null) {
                return;
            }
            // Handles only the hot-list page type. It opens the same list activity as mallList and
            // also passes the title for that screen.
            if (TextUtils.equals(pageType, PAGE_TYPE_MALL_HOT)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(),GoodListActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", "http://test-mall.shop.example/"+url);
                        startActivity(intent);
                    }
                });
            }
        }

        @JavascriptInterface
        public void changeCartNum(final String cartNum) {
            if (getActivity() == null) {
                return;
            }
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // A logged-out user never sees a badge, whatever count the page reports;
                    // otherwise setCartNum decides visibility from the count.
                    LogUtil.d(getActivity(),"JS.changeCartNum","cartNum="+cartNum);
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                    if (userInfo == null) {
                        tv_cart_num.setVisibility(View.GONE);
                    } else {
                        setCartNum(cartNum);
                    }
                }
            });
        }
    }
}
