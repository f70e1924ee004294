/*
 * Shows a customization web page in a WebView inside a pull-to-refresh layout and links the page
 * to native screens. initData configures the WebView, queues the first load with the spinner
 * showing, and shows or hides an auth prompt based on the stored user's iscard value. Pulling to
 * refresh reloads the same start page. The page finishing stops the spinner, and load progress
 * drives a progress bar. Script on the page reaches JSInterface under the name androidJs. isLogin
 * answers by calling the page's UAUidToken function, and RoutePush maps a page-type string to a
 * native activity.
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
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.ui.custom.DrawerDetailActivity;
import com.vallenia.project.ui.custom.DrawerListActivity;
import com.vallenia.project.ui.custom.FreeDrawListActivity;
import com.vallenia.project.ui.custom.WantDrawActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.my.MyAuthActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 类名：定制 FragmentCustom
 */

public class FragmentCustom extends BaseFragment {

    private SwipeRefreshLayout srl;
    private WebView wv;
    private ProgressBar progress;
    /**
     * Auth prompt. It is hidden only when a stored user exists whose iscard equals "3"; it is
     * shown otherwise, including when no user is stored.
     */
    private TextView tv_auth;

    @Override
    protected void initUi() {
        this.srl = (SwipeRefreshLayout) contentView.findViewById(R.id.srl);
        this.srl.setColorSchemeResources(R.color.colorAccent);
        this.wv = (WebView) contentView.findViewById(R.id.wv);
        this.progress = (ProgressBar) contentView.findViewById(R.id.progress);
        this.tv_auth = (TextView) contentView.findViewById(R.id.tv_auth);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Queued on the view's UI message queue rather than run inline, so the spinner and the
        // first load happen after the current setup finishes.
        wv.post(new Runnable() {
            @Override
            public void run() {
                srl.setRefreshing(true);
                wv.loadUrl("http://test-mall.drawing-app.example/customize/index");
            }
        });
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
        if (userInfo != null && TextUtils.equals(userInfo.getIscard(), "3")) {
            tv_auth.setVisibility(View.GONE);
        } else {
            tv_auth.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initAction() {
        tv_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                // Checked again at click time because the stored user may have changed since
                // initData. If the value is now "3", the user gets a toast and the prompt is
                // hidden instead of opening MyAuthActivity.
                if (userInfo != null && TextUtils.equals(userInfo.getIscard(), "3")) {
                    showShortToast("你已经是画师了哦~");
                    tv_auth.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(getActivity(), MyAuthActivity.class));
                }
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always reloads the fixed start address, not whatever page is currently
                // showing. onPageFinished clears the spinner afterwards.
                wv.loadUrl("http://test-mall.drawing-app.example/customize/index");
            }
        });
    }

    private void initWebViewSettings() {
        this.wv.getSettings().setAllowFileAccess(true);
        this.wv.getSettings().setJavaScriptEnabled(true);
        this.wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.wv.getSettings().setAllowFileAccess(true);//设置可以访问文件
        this.wv.getSettings().setAppCacheEnabled(true);
        this.wv.getSettings().setDomStorageEnabled(true);
        this.wv.getSettings().setDatabaseEnabled(true);
        this.wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Every "Android" substring in the default user agent is replaced with the given token, so
        // requests from this WebView carry that token in its place.
        String oldAgent = wv.getSettings().getUserAgentString();
        String newAgent = oldAgent.replace("Android", "MATIXIANG_ADD");
        wv.getSettings().setUserAgentString(newAgent);

        this.wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 updates the bar; at 100 the bar is hidden.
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
        this.wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        // Exposes a JSInterface instance to page script as the global androidJs, so the page can
        // call androidJs.isLogin() and androidJs.RoutePush(type, url).
        this.wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_custom;
    }

    public class JSInterface {
        @JavascriptInterface
        public void isLogin() {
            // getActivity returns null once the fragment is detached; the script call is then
            // dropped.
            if (getActivity() == null) {
                return;
            }
            // WebView calls bridge methods on a background thread, while getUrl and loadUrl must
            // run on the UI thread, so the work is posted to the view.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                    // Credentials are sent only when a user is stored and the current page's host
                    // is exactly the mall host. In every other case the page receives "-1","-1".
                    // String.valueOf turns a null URL into "null", which has no host, so it falls
                    // to the "-1" branch.
                    if (userInfo != null && TextUtils.equals(Uri.parse(String.valueOf(wv.getUrl())).getHost(), "test-mall.drawing-app.example")) {
                        LogUtil.d(getActivity(), "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        // The id and token are placed inside single quotes in a javascript: URL,
                        // which runs UAUidToken on the current page.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    } else {
                        LogUtil.d(getActivity(), "JSInterface.isLogin", "userInfo==null");
                        wv.loadUrl("javascript:UAUidToken('" + "-1" + "','" + "-1" + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            if (getActivity() == null) {
                return;
            }
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(getActivity(), "routePush", "pagetType=" + pageType + ",url=" + url);
                    // 按页面类型跳转到对应的原生页面
                    if (TextUtils.equals(pageType, PAGE_TYPE_WANT_DRAW)) {
                        // Want-draw and find-artist screens need a stored user, otherwise
                        // LoginActivity opens instead. The other types open without that check,
                        // and unknown types do nothing.
                        if (GlobalInfoManager.getUserInfo(getActivity()) == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Intent intent = new Intent(getActivity(), WantDrawActivity.class);
                            intent.putExtra("url", "http://test-mall.drawing-app.example/" + url);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_FIND_DRAWER)) {
                        if (GlobalInfoManager.getUserInfo(getActivity()) == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        } else {
                            Intent intent = new Intent(getActivity(), DrawerListActivity.class);
                            intent.putExtra("url", "http://test-mall.drawing-app.example/" + url);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_FREE_DRAW)) {
                        Intent intent = new Intent(getActivity(), FreeDrawListActivity.class);
                        intent.putExtra("url", "http://test-mall.drawing-app.example/" + url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_DRAW_CONTENT)) {
                        // url is passed unchanged as the "id" extra, not as an address.
                        Intent intent = new Intent(getActivity(), DrawDetailActivity.class);
                        intent.putExtra("id", url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_OPUS_CONTENT)) {
                        Intent intent = new Intent(getActivity(), OpusDetailActivity2.class);
                        intent.putExtra("id", url);
                        startActivity(intent);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_DRAWER_DETAIL)) {
                        Intent intent = new Intent(getActivity(), DrawerDetailActivity.class);
                        intent.putExtra("url", "http://test-mall.drawing-app.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Page-type strings that the page sends as RoutePush's first argument. TextUtils.equals
     * matches them exactly, including case.
     */
    private final String PAGE_TYPE_WANT_DRAW = "customizeWantDraw";
    private final String PAGE_TYPE_FIND_DRAWER = "customizeArtist";
    private final String PAGE_TYPE_FREE_DRAW = "customizeFreeHall";
    private final String PAGE_TYPE_DRAW_CONTENT = "paintingContent";
    private final String PAGE_TYPE_OPUS_CONTENT = "copysContent";
    private final String PAGE_TYPE_DRAWER_DETAIL = "customizeArtistUser";
}
