/*
 * Shows a reservation detail web page and gives its script four bridge calls under "androidJs".
 * isLogin sends the user's id and token to UAUidToken when a user is signed in and isSameOrigin
 * accepts the shown page. imgListShow opens a preview of the page's photos, RouteGo closes this
 * screen, and onCall asks for confirmation before opening the dialer. Every call posts its work to
 * the WebView's thread.
 */
package com.vallenia.project.ui.custom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

public class ReservationDetailActivity extends WebViewActivity {
    /**
     * Start url from the intent, the reference origin for isSameOrigin.
     */
    private String url;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // A missing or empty url finishes the screen before the WebView or bridge is set up.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        wv.addJavascriptInterface(new ReservationDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("预约详情");
    }

    /**
     * Scheme and host compare exactly with TextUtils.equals, not case-insensitively, and two null
     * values count as equal. Ports must match, and null input gives false.
     */
    private boolean isSameOrigin(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri origin = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), origin.getScheme())
                && TextUtils.equals(page.getHost(), origin.getHost())
                && page.getPort() == origin.getPort();
    }

    public class ReservationDetailInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ReservationDetailActivity.this);
                    // If either condition fails, the page gets no reply.
                    if (userInfo != null && isSameOrigin(wv.getUrl())) {
                        LogUtil.d(ReservationDetailActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        // Id and token are passed as quoted string arguments to the page's
                        // UAUidToken function.
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(ReservationDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    // Quotes and brackets are stripped and the rest is split on commas.
                    // ["a.jpg","b.jpg"] gives two entries, and "[]" gives one empty entry.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    LogUtil.d(ReservationDetailActivity.this, "imageListShow", "photoArraysShort = " + photoArraysShort);
                    String[] photos = null;
                    if (photoArraysShort.contains(",")) {
                        photos = photoArraysShort.split(",");
                    } else {
                        photos = new String[]{photoArraysShort};
                    }
                    for (int i = 0; i < photos.length; i++) {
                        // Each entry gets the same image-quality query suffix appended.
                        photos[i] = TextUtils.concat(photos[i], "?x-oss-process=image/quality,q_80").toString();
                    }
                    Intent intent = new Intent(ReservationDetailActivity.this, ImagesPreviewActivity.class);
                    intent.putExtra("photos", photos);
                    // index must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    intent.putExtra("originalIndex", Integer.parseInt(index));
                    intent.putExtra("title", "看图");
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void RouteGo() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so finish runs on the main thread rather than the bridge thread.
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void onCall(final String phone) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // The confirm button opens the dialer with the number filled in and does not
                    // place the call; cancel only closes the dialog.
                    final MaterialDialog dialog = new MaterialDialog(ReservationDetailActivity.this);
                    dialog.setTitle("打电话");
                    dialog.setMessage("确定拨打电话 " + phone + " ?");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // A tel: uri built from the page's raw string fills the dialer's
                            // number field.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    dialog.show();

                }
            });
        }
    }
}
