package com.vallenia.project.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView for the app's own editing pages (sending a draw or a work, activities, reviews).
 * Pages may pick files to upload: the file chooser is started from the hosting Activity, which
 * passes its results on through onActivityResult. Pages talk to the app through a JavaScript
 * interface; since those calls arrive off the UI thread, loadUrl hands the URL (mostly a
 * "javascript:" call back into the page) to the UI thread, while loadUrlDirectly loads at once.
 */
public class UploadWebLayout extends FrameLayout {

    private static final int REQUEST_CODE_FILE_CHOOSER = 0x5EB;

    private WebView wv;
    private ProgressBar progress;
    private ValueCallback<Uri[]> filePathCallback;
    private boolean isText;
    private onProgressClickListener progressListener;

    public UploadWebLayout(Context context) {
        super(context);
        init(context);
    }

    public UploadWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        wv = new WebView(context);
        addView(wv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the page up the way the app's pages expect: JavaScript and storage on, links opened
     * in this view, and the user agent marked as the app's. progress shows the loading of each
     * page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebViewSettings(ProgressBar progressBar) {
        this.progress = progressBar;
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUserAgentString(settings.getUserAgentString().replace("Android", "EXAMPLEAPP_ADD"));

        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                if (isText && progressListener != null)
                    progressListener.progressClick(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser still open from before gets an empty answer, so its page can go on.
                if (filePathCallback != null)
                    filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                try {
                    ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public void addJavascriptInterface(Object jsInterface, String name) {
        wv.addJavascriptInterface(jsInterface, name);
    }

    /**
     * Loads on the UI thread; safe from JavaScript interface calls.
     */
    public void loadUrl(final String url) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(url);
            }
        });
    }

    public void loadUrlDirectly(String url) {
        wv.loadUrl(url);
    }

    /**
     * Whether the page shown now is on the host of the given address, so that a bridge hands the
     * login only to the screen's own pages. On the UI thread only.
     */
    public boolean isOnHostOf(String url) {
        return wv.getUrl() != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(wv.getUrl()).getHost());
    }

    /**
     * Page-text screens (isText) report every loading step to the progress listener.
     */
    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public void setOnProgressClickListener(onProgressClickListener listener) {
        this.progressListener = listener;
    }

    /**
     * To be called from the hosting Activity's onActivityResult; hands a chosen file to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null)
            return;
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    public void onResume() {
        wv.onResume();
    }

    public void onPause() {
        wv.onPause();
    }

    public void destroy() {
        removeView(wv);
        wv.destroy();
    }

    public interface onProgressClickListener {
        /**
         * @param progress loading progress of the page, 0 to 100
         */
        void progressClick(int progress);
    }
}
