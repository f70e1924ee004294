/*
 * Lets the user browse a web page and collect the image addresses it contains. On start, the last
 * clipboard item is loaded if it begins with "http"; otherwise a hint is shown. Each finished page
 * load stores its address in url, which is later used for refresh and for resolving relative image
 * paths. The get-image button sets sourceRequested and runs JavaScript that passes the page HTML
 * to showSource through the java_obj bridge. showSource scans the HTML and opens
 * ShowImagesFromWebViewActivity, whose OK result is passed back to this screen's caller.
 */
package com.vallenia.project.ui.draw;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.LogUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 从网页中查看所有图片
 */
public class GetImagesFromWebViewActivity extends BaseActivity {

    /* 请求识别码,选择图片*/
    private final int REQUEST_CODE_SELECT_IMAGE = 300;
    private EditText et_url;
    private ProgressBar progress;
    private ImageView iv_web_back;
    /**
     * Created in code with the application context and added to the fl_wv frame.
     */
    private WebView wv;
    /* 粘贴板中没有网址时显示的提示 */
    private ScrollView sv_hint;
    /* 网址 */
    private String url;
    /* 是否由取图按钮发起了获取网页源码 */
    private volatile boolean sourceRequested;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_url = (EditText) findViewById(R.id.et_url);
        progress = (ProgressBar) findViewById(R.id.progress);

        iv_web_back = (ImageView) findViewById(R.id.iv_web_back);
        // Stays disabled until a finished page has history to go back to.
        iv_web_back.setEnabled(false);

        sv_hint = (ScrollView) findViewById(R.id.sv_hint);

        FrameLayout fl_wv = (FrameLayout) findViewById(R.id.fl_wv);
        wv = new WebView(getApplicationContext());
        fl_wv.addView(wv);

        initWebViewSettings();
    }

    @Override
    protected void initData() {
        // Reads the last clipboard item. Plain String or SpannableString text becomes clipText;
        // any other CharSequence type leaves it null, so the hint is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean hasUrl = false;
                ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (manager != null) {
                    ClipData clipData = manager.getPrimaryClip();
                    if (clipData != null) {
                        /* 从粘贴板里得到最后一条数据 */
                        ClipData.Item item = clipData.getItemAt(clipData.getItemCount() - 1);
                        String clipText = null;
                        CharSequence text = item.getText();
                        if (text instanceof String) {
                            // 纯文本
                            clipText = text.toString();
                        } else if (text instanceof SpannableString) {
                            // 带格式的文本
                            SpannableString ss = (SpannableString) text;
                            clipText = ss.subSequence(0, ss.length()).toString();
                        }

                        // 判断是否是网址
                        if (!TextUtils.isEmpty(clipText) && clipText.startsWith("http")) {
                            hasUrl = true;
                            url = clipText;
                            et_url.setText(url);
                            loadUrl(url);
                        }
                    }
                }

                // The hint stays visible until loadUrl hides it.
                if (!hasUrl) {
                    sv_hint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 设置WebView的各项设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        // 是否允许访问文件
        wv.getSettings().setAllowFileAccess(false);
        //是否支持JavaScript
        wv.getSettings().setJavaScriptEnabled(true);
        // 缓存
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //是否允许访问文件
        wv.getSettings().setAllowFileAccess(false);
        //是否允许应用程序缓存
        wv.getSettings().setAppCacheEnabled(true);
        //是否使用DOM缓存
        wv.getSettings().setDomStorageEnabled(true);
        //设置是否允许访问数据库
        wv.getSettings().setDatabaseEnabled(true);
        // 支持自动加载图片
        wv.getSettings().setBlockNetworkImage(false);
        //加载页面是被混合模式的解决方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, lets secure pages load insecure resources in compatibility
            // mode.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates the bar during loading and hides it at 100; loadUrl shows it again for
                // the next load.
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
            public void onPageFinished(WebView view, String loadedUrl) {
                // 页面加载完毕
                url = loadedUrl;
                // Shows the address actually loaded, including after redirects or link taps; this
                // is the address showSource resolves relative paths against.
                et_url.setText(url);
                // The back icon is enabled only while the WebView has history.
                if (wv.canGoBack()) {
                    iv_web_back.setEnabled(true);
                } else {
                    iv_web_back.setEnabled(false);
                }
            }
        });

        // 注册一个对象，供JS调用，获取html是通过这里的方法回调的
        wv.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
    }

    /**
     * Receives the page HTML from JavaScript. Bridge methods run on a background thread rather
     * than the UI thread, which is why sourceRequested is volatile.
     */
    final class InJavaScriptLocalObj {
        // 需要添加注释 js调java函数时需要用到
        @JavascriptInterface
        public void showSource(String html) {
            // Ignores calls the get-image button did not ask for; clearing the flag makes one tap
            // produce one scan.
            if (!sourceRequested || html == null || url == null) {
                return;
            }
            sourceRequested = false;
            StringBuilder htmlSB = new StringBuilder(html);
            // Drops everything before the body tag, so src values in the head are not collected.
            htmlSB.delete(0, htmlSB.indexOf("<body"));
            ArrayList<String> imageUrls = new ArrayList<>();
            boolean isWeibo = url.contains("weibo");
            // Each pass cuts the text up to the next src=" and reads the value up to the closing
            // quote; for example, <img src="a/b.png"> yields a/b.png.
            while (htmlSB.length() > 0) {
                // 找到“src=”的位置
                int findIndex = htmlSB.indexOf("src=\"");
                if (findIndex <= -1) {// 找不到“src=”,结束循环
                    break;
                }
                // "src=\"".length() == 5
                int startIndex = findIndex + 5;
                htmlSB.delete(0, startIndex);
                if (htmlSB.length() <= 0) {
                    break;
                }
                findIndex = htmlSB.indexOf("\"");
                if (findIndex <= -1) {
                    break;
                }
                String imageUrl = htmlSB.substring(0, findIndex);

                LogUtil.d(GetImagesFromWebViewActivity.this, "showSource.pre", "imageUrl=" + imageUrl);
                /* 防止有些图片只有webp格式，改回png */
                if (imageUrl.endsWith(".webp")) {
                    // For example, x.webp becomes x.png.
                    imageUrl = imageUrl.replace(".webp", ".png");
                }

                boolean skip;
                // Addresses ending in png, jpg or jpeg are kept, except cropped ones on pages that
                // match the isWeibo test. Other addresses are dropped only when they mention video
                // or gif and have no png?, jpg? or jpeg? query form; for example, clip.gif is
                // dropped and pic.png?w=100 is kept.
                if (imageUrl.endsWith("png") || imageUrl.endsWith("jpg") || imageUrl.endsWith("jpeg")) {
                    // 排除微博裁切过的图片
                    skip = isWeibo && imageUrl.contains("crop");
                } else {
                    // 排除视频和gif
                    skip = !imageUrl.contains("png?") && !imageUrl.contains("jpg?") && !imageUrl.contains("jpeg?")
                            && (imageUrl.contains("video") || imageUrl.contains("gif"));
                }
                if (!skip) {
                    // Absolute addresses are kept as they are; the contains check removes
                    // duplicates while keeping the first-seen order.
                    if (imageUrl.startsWith("http")) {
                        if (!imageUrls.contains(imageUrl)) {
                            imageUrls.add(imageUrl);
                        }
                    } else {
                        // Relative paths are resolved against url; for example, img/a.png on a
                        // page ending in /p/q.html becomes /p/img/a.png on the same host.
                        try {
                            // Resolve relative, root-relative and scheme-relative paths against the page address.
                            imageUrl = new URL(new URL(url), imageUrl).toString();
                        } catch (MalformedURLException e) {
                            // If resolution fails, the path is only prefixed with the http:
                            // scheme.
                            imageUrl = "http:" + imageUrl;
                        }
                        if (!imageUrls.contains(imageUrl)) {
                            imageUrls.add(imageUrl);
                        }
                    }
                }
                LogUtil.d(GetImagesFromWebViewActivity.this, "showSource.later", "imageUrl=" + imageUrl);

                // findIndex now holds the closing-quote position, so the next pass searches after
                // this value.
                htmlSB.delete(0, findIndex);
            }

            // Shows a toast when nothing was found; otherwise the list is sent to the image picker
            // for a result.
            if (imageUrls.size() == 0) {
                showShortToast("没有抓取到图片，请等待图片加载完成后进行取图，或刷新页面重试");
            } else {
                Intent intent = new Intent(GetImagesFromWebViewActivity.this, ShowImagesFromWebViewActivity.class);
                intent.putStringArrayListExtra("images", imageUrls);
                startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //激活WebView为活跃状态，能正常执行网页的响应
        wv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停WebView
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page before destroy so the current page stops its work.
        wv.loadUrl("about:blank");
        wv.destroy();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_get_images_from_webview;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void onBackPressed() {
        // The back key walks the WebView history first and closes the screen only when there is
        // none.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void initAction() {
        et_url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {//软键盘上的前往键
                    String url = et_url.getText().toString();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                        et_url.setText(url);
                    }
                    loadUrl(url);
                }
                return false;
            }
        });
    }

    /**
     * 点击事件
     *
     * @param view view
     */
    public void click(View view) {
        // Dispatches by view id.
        switch (view.getId()) {
            case R.id.iv_clear:
                et_url.setText("");
                break;
            case R.id.iv_web_back:
                if (wv.canGoBack()) {
                    wv.goBack();
                }
                break;
            case R.id.iv_web_refresh:
                // Reloads the last finished or loaded address held in the field.
                loadUrl(url);
                break;
            case R.id.tv_get_image:
                // 调用js中的函数,获取html是通过InJavaScriptLocalObj类中的showSource回调
                sourceRequested = true;
                wv.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_IMAGE:
                    // Passes the picker's selection straight to this screen's caller and closes.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * Resets and shows the progress bar, then hides the clipboard hint once any load starts.
     */
    private void loadUrl(String url) {
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
        wv.loadUrl(url);
        sv_hint.setVisibility(View.GONE);
    }
}
