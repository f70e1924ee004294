/*
 * Shows either a remote page or a passed-in HTML fragment in a WebView that is built in code, with
 * a progress bar and a toolbar title. initUi creates the view, and initData then configures it
 * through initWebViewSettings and attaches the clients before it loads anything, so settings and
 * callbacks are in place before the first request. The toolbar shows the "title" extra if one is
 * given, otherwise the loaded page's own title once loading finishes. Pause, resume and teardown
 * are forwarded to the WebView, and Back walks the page history before it closes the screen.
 */
package com.vallenia.project.ui.web;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.LogUtil;

public class WebViewActivity extends BaseActivity {

    private FrameLayout fl_wv;
    protected WebView wv;
    protected ProgressBar progress;
    /**
     * Comes from the intent or from setTitle; when it is empty, the page's own title is shown
     * instead.
     */
    private String title;// 指定title

    @Override
    protected int getContentLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        progress = (ProgressBar) findViewById(R.id.progress);
        fl_wv = (FrameLayout) findViewById(R.id.fl_wv);
        // Built with the application context rather than this activity, so the view holds no
        // reference to the activity; it is added to the container in code instead of being
        // declared in the layout.
        wv = new WebView(getApplicationContext());
        fl_wv.addView(wv);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        String content = getIntent().getStringExtra("content");
        // A non-empty title is shown at once; a null or empty one leaves the title to the
        // page-finished callback.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        // 设置WebView属性，能够执行Javascript脚本
        initWebViewSettings();

        // 加入JS接口
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
        // 如果不设置WebViewClient，请求会跳转系统浏览器
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is read one second after the page reports finished. Because the field
                // is read inside the runnable, a setTitle call made before then still takes
                // priority.
                wv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(WebViewActivity.this, "onPageFinished", "wv.getTitle = " + wv.getTitle());
                        // 未指定title时显示网页标题，以站名后缀结尾时去掉后缀
                        if (TextUtils.isEmpty(title)) {
                            String pageTitle = wv.getTitle();
                            if (TextUtils.isEmpty(pageTitle)) {
                                tv_toolbar_tile.setText("示例站");// 设置默认标题
                            } else {
                                // The suffix "| 示例站" is five characters, so a page title "News |
                                // 示例站" (9 characters) becomes "News ", keeping the trailing space;
                                // a title that is only the suffix fails the length check and is
                                // shown as it is.
                                if (pageTitle.endsWith("| 示例站") && pageTitle.length() > 5) {
                                    tv_toolbar_tile.setText(pageTitle.substring(0, pageTitle.length() - 5));
                                } else {
                                    tv_toolbar_tile.setText(pageTitle);
                                }
                            }
                        } else {
                            tv_toolbar_tile.setText(title);
                        }
                    }
                }, 1000);

            }
        });
        // A non-empty url takes priority; otherwise the content extra is placed after a head that
        // links the bundled stylesheet and carries the HTML-escaped title, and it is loaded with
        // no base URL.
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url);
        } else {
            wv.loadDataWithBaseURL(null, "<head> \n<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" " +
                    "type=\"text/css\" > \n<title>" + TextUtils.htmlEncode(title == null ? "" : title) + "</title></head> " + content, "text/html", "utf-8", null);
        }
    }

    /**
     * 配置WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSettings() {
        // 设置允许访问文件数据
        wv.getSettings().setAllowFileAccess(true);
        // 设置WebView能够执行javascript脚本
        wv.getSettings().setJavaScriptEnabled(true);

        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 按系统默认模式进行缓存

        wv.getSettings().setAppCacheEnabled(true);// 能使用应用缓存
        wv.getSettings().setDomStorageEnabled(true);// 也是缓存的一种方式
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setDatabaseEnabled(true);// 也是缓存的一种方式

        wv.getSettings().setBlockNetworkImage(false); // webview加载图片

        // From API 21 on, an https page may also load http resources.
        if (Build.VERSION.SDK_INT >= 21) {//android 5.0混合模式
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // Every "Android" in the default user agent is replaced with the custom token, so pages
        // see that token in its place.
        String userAgent = wv.getSettings().getUserAgentString();
        wv.getSettings().setUserAgentString(userAgent.replace("Android",
                "EXAMPLEAPP_ADD"));//设置自定义UserAgent标识

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is shown and updated for every value below 100 and hidden once loading
                // reports 100.
                if (newProgress != 100) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                } else {
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }
                }
                super.onProgressChanged(webView, newProgress);

            }
        });
    }

    /**
     * Whether the page shown now is on the host of the given address (the one the screen opened),
     * so that a page's bridge hands the login only to the screen's own pages.
     */
    protected boolean isOwnPage(String url) {
        // Returns false while nothing is loaded (getUrl is null). Otherwise it compares only
        // hosts, so scheme, port and path are ignored, and two addresses with no host both give
        // null and count as equal.
        String current = wv.getUrl();
        return current != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(current).getHost());
    }

    // JavaScript脚本能执行Java类或方法的接口
    public class JSInterface {


    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv.loadUrl("about:blank");
        wv.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page in the WebView history and closes the screen only when
        // there is none.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    /**
     * Overloads Activity.setTitle(CharSequence) rather than overriding it, so a String argument
     * lands here and the window title is untouched. It only stores the value, which takes effect
     * the next time a page finishes loading.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
