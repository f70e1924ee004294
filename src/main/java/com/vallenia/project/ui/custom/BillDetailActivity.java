/*
 * Hosts a web bill-detail page in the inherited WebView and exposes a native bridge named
 * androidJs through which the page can get the stored user id and token, start an Alipay or WeChat
 * bill payment, preview images and dial a phone number. Payment outcomes return along two paths, a
 * Handler message for Alipay and a broadcast for WeChat. Both paths end in callAfterPay, which
 * calls the page's PayOk function. The broadcast receiver is registered in onCreate and released
 * in onDestroy.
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

public class BillDetailActivity extends WebViewActivity {

    /**
     * Page address from the launching intent; it is loaded once and is also the value every bridge
     * call passes to isOwnPage.
     */
    private String                url;
    private WxpayResultReceiver   wxpayResultReceiver;
    /**
     * A WeChat result broadcast must carry exactly this action and an int extra named errorcode,
     * or the receiver ignores it.
     */
    private static final String   MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.custom.BillDetailActivity.MESSAGE_RECEIVED_ACTION";

    @Override
    protected void initData() {
        // A missing or empty url extra closes the activity before any WebView setup, so nothing is
        // loaded or bridged.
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
        // The page reaches BillDetailInterface's methods as window.androidJs, and the plain
        // WebViewClient keeps link navigation inside this WebView.
        wv.addJavascriptInterface(new BillDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("派单详情");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens on every creation, including when initData finishes early, so the
        // unconditional unregister in onDestroy always has a matching registration.
        registerMessageReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    /**
     * 注入网页的Native接口
     */
    public class BillDetailInterface {

        @JavascriptInterface
        public void isLogin() {
            // JavascriptInterface methods are called on a WebView background thread, so each
            // bridge method posts its work to the UI thread, where WebView and dialog calls must
            // run.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(BillDetailActivity.this);
                    // Credentials are sent only when a user is stored and isOwnPage accepts the
                    // url field. The page receives them through its UAUidToken function as two
                    // quoted strings.
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(BillDetailActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void payAction(final String orderId, final String payType) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage(url)) {
                        return;
                    }
                    LogUtil.d(BillDetailActivity.this, "payAction", "orderId=" + orderId + ",payType=" + payType);
                    // payType must equal one of the exact Chinese labels; any other value,
                    // including null, starts no payment. Alipay results come back through
                    // alipayHanlder, and WeChat results through WxpayResultReceiver.
                    if (TextUtils.equals(payType, "支付宝")) {
                        new Alipay(BillDetailActivity.this, alipayHanlder).startPayBill(orderId);
                    } else if (TextUtils.equals(payType, "微信")) {
                        new WechatPay(BillDetailActivity.this).startPayBill(orderId);
                    }
                }
            });
        }

        /**
         * 查看大图
         * @param photoArrays 图片地址数组字符串
         * @param index 当前显示图片的序号
         */
        @JavascriptInterface
        public void imgListShow(final String photoArrays, final String index) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(BillDetailActivity.this, "imageListShow", "photoArrays = " + photoArrays);
                    // Turns a JSON-like array string into a comma list: ["a.jpg","b.jpg"] becomes
                    // a.jpg,b.jpg and then two entries, while a string with no comma yields a
                    // single entry.
                    String photoArraysShort = photoArrays.replace("\"", "").replace("[", "").replace("]", "");
                    LogUtil.d(BillDetailActivity.this, "imageListShow", "photoArraysShort = " + photoArraysShort);
                    String[] photoArray;
                    if (photoArraysShort.contains(",")) {
                        photoArray = photoArraysShort.split(",");
                    } else {
                        photoArray = new String[]{photoArraysShort};
                    }
                    for (int i = 0; i < photoArray.length; i++) {
                        // Appends the quality suffix to each address, so a.jpg becomes
                        // a.jpg?x-oss-process=image/quality,q_80.
                        photoArray[i] = TextUtils.concat(photoArray[i], "?x-oss-process=image/quality,q_80").toString();
                    }

                    Intent intent = new Intent(BillDetailActivity.this, ImagesPreviewActivity.class);
                    intent.putExtra("photos", photoArray);
                    // index must be a decimal integer string; Integer.parseInt throws on anything
                    // else.
                    intent.putExtra("originalIndex", Integer.parseInt(index));
                    intent.putExtra("title", "看图");
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void onCall(final String phone) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    final MaterialDialog dialog = new MaterialDialog(BillDetailActivity.this);
                    dialog.setTitle("打电话");
                    // Dialing sits behind a confirmation, and only the positive button opens the
                    // dialer.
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
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            // 系统拨打电话界面
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                }
            });
        }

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

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 puts this receiver ahead of lower-priority ones when the broadcast is
        // ordered.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }


    private void callAfterPay(boolean isSuccess) {
        // Reports the outcome to the page as PayOk('1') on success or PayOk('0') on failure.
        wv.loadUrl("javascript:PayOk('" + (isSuccess ? "1" : "0") + "')");
    }

    /**
     * 支付宝支付
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1 is handled, and msg.obj must then be the result code as a String.
                case 1: {
                    @SuppressWarnings("unchecked")
                    String resultCode = (String) msg.obj;
                    // Result code 6001 ends here, with no dialog and no call to the page.
                    if (TextUtils.equals(resultCode, "6001")) {
                        return;
                    }

                    String resultText = "";
                    if (TextUtils.equals(resultCode, "9000")) {
                        resultText = "支付成功";
                    } else {
                        resultText = "支付失败";
                    }
                    final MaterialDialog dialog = new MaterialDialog(BillDetailActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    // The page is notified when the dialog is dismissed, not when it is shown.
                    // Code 9000 reports success, and every other code that reaches this point
                    // reports failure.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (TextUtils.equals(resultCode, "9000")) {
                                callAfterPay(true);
                            } else if (!TextUtils.equals(resultCode, "6001")) {
                                callAfterPay(false);
                            }
                        }
                    });
                    dialog.setTitle("支付宝支付结果").setMessage(resultText).setPositiveButton("确定", new View.OnClickListener() {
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
}
