/*
 * Shows an artist's detail page in the inherited WebView and serves four bridge calls that its
 * script makes under the name androidJs. initData takes the url extra as both the page to load and
 * the origin that may receive login data. isLogin returns the user id and token to that origin;
 * onCall copies a contact id and offers to open an external app; RoutePush opens native screens by
 * page type; and imgListShow opens an image preview. Each call runs on the UI thread through
 * wv.post, because bridge methods are invoked on another thread.
 */
package com.vallenia.project.ui.custom;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

/**
 * 画师详情
 */

public class DrawerDetailActivity extends WebViewActivity {

    /**
     * Start page; isTrustedPage reads it later and returns false while it is still null.
     */
    private String url;
    private final String PAGE_TYPE_WANT_DRAW = "customizeWantDraw";//想让画师画
    private final String PAGE_TYPE_DRAW_CONTENT = "paintingContent";//画作详情
    private final String PAGE_TYPE_OPUS_CONTENT = "copysContent";//复制作品详情

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // An empty or missing url ends the screen before any WebView setup.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }

        initWebViewSettings();
        // Added before the first load so the page can call androidJs as soon as it runs.
        wv.addJavascriptInterface(new DrawerDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    /**
     * Sets a fixed title; initData also writes tv_toolbar_tile from the title extra, so whichever
     * of the two runs last decides the text.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("画师详情");
    }

    /**
     * Same-origin test: the scheme and host of the shown page must equal those of the start url,
     * ignoring case. For example, a page whose host differs only in letter case passes, while a
     * page on another host, or one with a null host, fails; paths are not compared.
     */
    private boolean isTrustedPage(String pageUrl) {
        if(pageUrl == null || url == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(url);
        String host = home.getHost();
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(home.getScheme()) && host != null && host.equalsIgnoreCase(page.getHost());
    }

    public class DrawerDetailInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(DrawerDetailActivity.this);
                    // Both conditions must hold; the origin check uses the WebView's current url
                    // at the moment the posted task runs, not the url of the page that called.
                    if(userInfo != null && isTrustedPage(wv.getUrl())) {
                        LogUtil.d(DrawerDetailActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());

                        // Calls the page's UAUidToken function with the id and token as two quoted
                        // string arguments.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() +"','"+ userInfo.getToken() +"')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void onCall(final String wechatAccount) {
            // Checked on the bridge thread, so an empty account returns without posting anything.
            if(TextUtils.isEmpty(wechatAccount)) return;
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(DrawerDetailActivity.this, "onCall", "wechatAccount = " + wechatAccount);

                    // The account is copied before the dialog appears, so it stays on the
                    // clipboard even if the user cancels.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(wechatAccount);

                    final MaterialDialog dialog = new MaterialDialog(DrawerDetailActivity.this);
                    dialog.setTitle("添加微信好友");
                    dialog.setMessage(TextUtils.concat("已复制画师的微信号, 是否前去添加?"));
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("去添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // Starts the launcher activity named by the ComponentName in a
                                    // new task. If that app is not installed, startActivity throws
                                    // ActivityNotFoundException, which is shown as a short toast
                                    // instead of a crash.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(cmp);

                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(DrawerDetailActivity.this, "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void RoutePush(final String pagetType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(DrawerDetailActivity.this, "routePush", "pagetType=" + pagetType + ",url=" + url);
                    
                    if(TextUtils.equals(pagetType, PAGE_TYPE_WANT_DRAW)){
                        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(DrawerDetailActivity.this);
                        if(userInfo == null) {
                            startActivity(new Intent(DrawerDetailActivity.this, LoginActivity.class));
                            return;
                        }

                        Intent intent = new Intent(DrawerDetailActivity.this, WantDrawActivity.class);
                        intent.putExtra("url", "http://shop.example/" + url);
                        startActivity(intent);
                    }else if(TextUtils.equals(pagetType, PAGE_TYPE_DRAW_CONTENT)){
                        Intent intent = new Intent(DrawerDetailActivity.this, DrawDetailActivity.class);
                        intent.putExtra("id", url);
                        startActivity(intent);
                    }else if(TextUtils.equals(pagetType, PAGE_TYPE_OPUS_CONTENT)){
                        Intent intent = new Intent(DrawerDetailActivity.this, OpusDetailActivity2.class);
                        intent.putExtra("id", url);
                        startActivity(intent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(DrawerDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);

                    // Turns a JSON-style array into plain comma-separated text by dropping every
                    // quote and square bracket; for ["a.jpg","b.jpg"] this gives a.jpg,b.jpg. A
                    // comma or quote inside an item is not kept apart from the separators.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    LogUtil.d(DrawerDetailActivity.this, "imageListShow", "photoArraysShort = " + photoArraysShort);

                    String[] photos;
                    // Without a comma the whole string is treated as one photo, so "[]" becomes a
                    // single empty entry.
                    if(photoArraysShort.contains(",")){
                        photos = photoArraysShort.split(",");
                    }else{
                        photos = new String[]{ photoArraysShort };
                    }

                    for (int i = 0; i < photos.length; i++) {
                        // Appends the same fixed query string to every entry; for a.jpg the result
                        // is a.jpg followed directly by that string.
                        photos[i] = (String) TextUtils.concat(photos[i], "?x-oss-process=image/quality,q_80");
                    }

                    Intent hdPhotoIntent = new Intent(DrawerDetailActivity.this, ImagesPreviewActivity.class);
                    hdPhotoIntent.putExtra("photos", photos);
                    // The index arrives as text; a non-numeric value makes Integer.parseInt throw
                    // NumberFormatException inside the posted task.
                    hdPhotoIntent.putExtra("originalIndex", Integer.parseInt(index));
                    hdPhotoIntent.putExtra("title", "看图");
                    startActivity(hdPhotoIntent);
                }
            });
        }

    }
}
