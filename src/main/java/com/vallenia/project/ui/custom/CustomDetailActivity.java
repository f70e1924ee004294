/*
 * Shows a requirement page from the url extra in the inherited web view. Through the androidJs
 * bridge, that page can ask for the login token, start a payment and open an image preview.
 * Payment results come back by two paths: an Alipay result arrives as a message on alipayHanlder,
 * and a WeChat result arrives as a broadcast caught by WxpayResultReceiver. Both paths end in
 * callAfterPay, which calls PayOk in the page. The receiver is registered in onCreate and removed
 * in onDestroy, so it lives as long as the activity.
 */
package com.vallenia.project.ui.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.pay.Alipay;
import com.vallenia.project.pay.WechatPay;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

/**
 * 需求详情："customizeDrawInfo"的网页，由需求列表带url打开；网页发起定制支付，微信支付结果由
 * WXPayEntryActivity 广播回来
 */
public class CustomDetailActivity extends WebViewActivity {
    /**
     * This is the action the receiver filters on. A sender must use exactly this string for its
     * errorcode extra to reach callAfterPay.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.custom.CustomDetailActivity.MESSAGE_RECEIVED_ACTION";

    /**
     * Holds the start address. isSameHost compares each later page against its host.
     */
    private String url;

    private WxpayResultReceiver wxpayResultReceiver;

    @Override
    protected void initData() {
        // Without a url there is nothing to load, so the activity closes before the bridge is
        // added or any page is loaded.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_toolbar_tile.setText(title);
        }
        initWebViewSettings();
        // The page calls these methods as androidJs.isLogin(), androidJs.payAction(orderId,
        // payType) and androidJs.imgListShow(photos, index).
        wv.addJavascriptInterface(new CustomDetailInterface(), "androidJs");
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("需求详情");
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Registering before super.onCreate puts the receiver in place whatever the base class
        // then does, even an early finish in initData. onDestroy then has a registered receiver to
        // remove.
        registerMessageReceiver();
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }

    private boolean isSameHost(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    /**
     * Tells the page the outcome by running its PayOk function with '1' for success or '0'
     * otherwise. WebView calls belong on the UI thread, where the receiver, the handler and the
     * dismiss listener all run.
     */
    private void callAfterPay(boolean paySuccess) {
        wv.loadUrl("javascript:PayOk('" + (paySuccess ? "1" : "0") + "')");
    }

    /**
     * 微信支付成功、失败回调广播
     */
    class WxpayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // 0=成功，-1=失败
                int errorcode = intent.getIntExtra("errorcode", 1);
                if (errorcode == 0) {
                    callAfterPay(true);
                } else if (errorcode == -1) {
                    callAfterPay(false);
                }
            }
        }
    }

    /**
     * 支付宝支付
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Alipay.MSG_WHAT_ALIPAY_RESULT: {
                    // The result code arrives as the message object. The cancel code returns here
                    // with no dialog and no PayOk call.
                    final String resultCode = (String) msg.obj;
                    if (TextUtils.equals(resultCode, "6001")) {// 取消支付
                        return;
                    }
                    // Only 9000 counts as success; any other code, null included, is shown as
                    // failure.
                    String tips;
                    if (TextUtils.equals(resultCode, "9000")) {
                        tips = "支付成功";
                    } else {
                        tips = "支付失败";
                    }
                    final MaterialDialog dialog = new MaterialDialog(CustomDetailActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    // PayOk is sent from the dismiss listener, so the page learns the result only
                    // after the dialog closes, by the button or by a touch outside it. Success is
                    // worked out again from resultCode with the same 9000 test.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            callAfterPay(TextUtils.equals(resultCode, "9000"));
                        }
                    });
                    dialog.setTitle("支付宝支付结果").setMessage(tips).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The page calls these methods on a web view thread, not the UI thread. Each one therefore
     * posts its work to wv and touches the web view and activity only inside that Runnable.
     */
    public class CustomDetailInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(CustomDetailActivity.this);
                    // The user id and token reach UAUidToken only when the user is logged in and
                    // the current page is on the start url's host; otherwise the page gets no
                    // reply at all.
                    if (userInfo != null && isSameHost(wv.getUrl())) {
                        LogUtil.d(CustomDetailActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','"
                                + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void payAction(final String orderId, final String payType) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(CustomDetailActivity.this, "payAction", "orderId=" + orderId + ",payType=" + payType);
                    // payType is matched against the two labels; any other value starts no
                    // payment. Alipay reports back through alipayHanlder, and WechatPay through
                    // the broadcast.
                    if (TextUtils.equals(payType, "支付宝")) {
                        new Alipay(CustomDetailActivity.this, alipayHanlder).startPayCustom(orderId);
                    } else if (TextUtils.equals(payType, "微信")) {
                        new WechatPay(CustomDetailActivity.this).startPayCustom(orderId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(CustomDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    // Turns a JSON-like array into a comma list by deleting every quote and
                    // bracket. Example: ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and splits into two
                    // entries. A comma inside a URL would split that URL as well.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    String[] photos;
                    if (photoArraysShort.contains(",")) {
                        photos = photoArraysShort.split(",");
                    } else {
                        photos = new String[]{photoArraysShort};
                    }
                    // Appends the same suffix to every entry, e.g. a.jpg becomes
                    // a.jpg?x-oss-process=image/quality,q_80.
                    for (int i = 0; i < photos.length; i++) {
                        photos[i] = TextUtils.concat(photos[i], "?x-oss-process=image/quality,q_80").toString();
                    }
                    Intent intent = new Intent(CustomDetailActivity.this, ImagesPreviewActivity.class);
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
