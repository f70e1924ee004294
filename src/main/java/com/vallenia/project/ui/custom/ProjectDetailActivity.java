/*
 * Shows a project or trade detail web page and connects its script to native payment, image
 * preview and phone dialing through the "androidJs" bridge. payAction starts an Alipay or WeChat
 * payment. Alipay results are handled by alipayHanlder, and broadcasts carrying an error code by
 * WxpayResultReceiver. Both report through callAfterPay, which passes "1" or "0" to the page's
 * PayOk function. isLogin and payAction act only while the shown page's host equals the start
 * url's host.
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

public class ProjectDetailActivity extends WebViewActivity {
    /**
     * Broadcast action the receiver filters on; a sender must use this exact string for the result
     * to reach the page.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.custom.ProjectDetailActivity.MESSAGE_RECEIVED_ACTION";

    private String url;

    /**
     * Created in registerMessageReceiver during onCreate and unregistered in onDestroy.
     */
    private WxpayResultReceiver wxpayResultReceiver;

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
        wv.addJavascriptInterface(new PorjectDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The title depends on the user's card value. "3" or "4" gives the project-detail title
        // and any other value the trade-detail title. With no signed-in user, the toolbar keeps
        // the text super.initToolbar set.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo != null) {
            if (TextUtils.equals(userInfo.getIscard(), "3")) {
                tv_toolbar_tile.setText("项目详情");
            } else if (TextUtils.equals(userInfo.getIscard(), "4")) {
                tv_toolbar_tile.setText("项目详情");
            } else {
                tv_toolbar_tile.setText("交易详情");
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The receiver is registered before super.onCreate runs, so it exists before the base
        // class's creation work.
        registerMessageReceiver();
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver field is set there on every
        // creation.
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders receivers when the action is sent as an ordered broadcast.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }

    /**
     * Compares only hosts, not scheme or port. For example, http and https pages on the same host
     * both pass. A null current url, before anything has loaded, gives false.
     */
    private boolean isTrustedPage() {
        String current = wv.getUrl();
        if (current == null) {
            return false;
        }
        return TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(current).getHost());
    }

    private void callAfterPay(boolean paySuccess) {
        // Calls the page's PayOk function with "1" for success or "0" for failure.
        wv.loadUrl("javascript:PayOk('" + (paySuccess ? "1" : "0") + "')");
    }

    class WxpayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // errorcode defaults to 1 when the extra is absent. 0 reports success and -1
                // failure. Any other value, including the default, sends nothing to the page.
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
     * Handles only what == 1, whose obj must be the result code as a String; other message types
     * are ignored.
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    String resultCode = (String) msg.obj;
                    // Code 6001 ends here with no dialog and no PayOk call.
                    if (TextUtils.equals(resultCode, "6001")) {
                    } else {
                        String tips;
                        // "9000" shows the success text; every other code that reaches this point
                        // shows the failure text.
                        if (TextUtils.equals(resultCode, "9000")) {// 支付成功
                            tips = "支付成功";
                        } else {// 支付失败
                            tips = "支付失败";
                        }
                        final MaterialDialog dialog = new MaterialDialog(ProjectDetailActivity.this);
                        dialog.setCanceledOnTouchOutside(true);
                        // PayOk is called from the dismiss listener. It runs once the dialog
                        // closes, by the button or by a touch outside, after the user has seen the
                        // result.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                if (TextUtils.equals(resultCode, "9000")) {// 支付成功
                                    callAfterPay(true);
                                } else if (TextUtils.equals(resultCode, "6001")) {// 取消支付
                                } else {// 支付失败
                                    callAfterPay(false);
                                }
                            }
                        });
                        dialog.setTitle("支付宝支付结果").setMessage(tips)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public class PorjectDetailInterface {
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // When the host does not match, the page gets no reply at all, not a "-1"
                    // reply.
                    if (!isTrustedPage()) {
                        return;
                    }
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ProjectDetailActivity.this);
                    // With no signed-in user, the page also gets no reply.
                    if (userInfo != null) {
                        LogUtil.d(ProjectDetailActivity.this, "JSInterface.isLogin",
                                "userInfo.userid=" + userInfo.getUserid());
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
                    LogUtil.d(ProjectDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    // Quotes and square brackets are stripped and the rest is split on commas. For
                    // example, ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and then two entries. "[]"
                    // becomes one empty entry. A null photoArrays throws here.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    LogUtil.d(ProjectDetailActivity.this, "imageListShow", "photoArraysShort = " + photoArraysShort);
                    String[] photos = null;
                    if (photoArraysShort.contains(",")) {
                        photos = photoArraysShort.split(",");
                    } else {
                        photos = new String[]{photoArraysShort};
                    }
                    for (int i = 0; i < photos.length; i++) {
                        // Each entry gets the same image-quality query, so a.jpg becomes
                        // a.jpg?x-oss-process=image/quality,q_80.
                        photos[i] = TextUtils.concat(photos[i], "?x-oss-process=image/quality,q_80").toString();
                    }
                    Intent intent = new Intent(ProjectDetailActivity.this, ImagesPreviewActivity.class);
                    intent.putExtra("photos", photos);
                    // index must be a decimal integer string; otherwise parseInt throws
                    // NumberFormatException on the WebView's thread.
                    intent.putExtra("originalIndex", Integer.parseInt(index));
                    intent.putExtra("title", "看图");
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void payAction(final String orderId, final String payType) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // A payment starts only while the shown page's host matches the start url's
                    // host.
                    if (!isTrustedPage()) {
                        return;
                    }
                    LogUtil.d(ProjectDetailActivity.this, "payAction", "orderId=" + orderId + "," + "payType=" + payType);
                    // payType must equal one of the two exact labels; any other value is logged
                    // and starts nothing.
                    if (TextUtils.equals(payType, "支付宝")) {
                        // alipayHanlder is passed in here, and it is the only place this class
                        // handles an Alipay result.
                        Alipay alipay = new Alipay(ProjectDetailActivity.this, alipayHanlder);
                        alipay.startPayCustom(orderId);
                    } else if (TextUtils.equals(payType, "微信")) {
                        new WechatPay(ProjectDetailActivity.this).startPayCustom(orderId);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onCall(final String phone) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Dialing needs confirmation. The confirm button opens the dialer with the
                    // number filled in, and the user still places the call there.
                    final MaterialDialog dialog = new MaterialDialog(ProjectDetailActivity.this);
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
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            // FLAG_ACTIVITY_NEW_TASK starts the dialer in a task of its own.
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
