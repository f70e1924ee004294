/*
 * Confirms a new order in a web page. The page pulls the pre-order data passed in by the previous
 * screen, picks a delivery address through ReceiveAddressListActivity, and then pays with Alipay
 * or WeChat. Page calls arrive on the androidJs bridge and are deferred through wv.post. Both
 * payment results end in finishActivityAfterPay, which closes the screen on success or opens
 * OrderListActivity with isPayFailed on failure. The WeChat result receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.vallenia.project.ui.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.pay.Alipay;
import com.vallenia.project.pay.WechatPay;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

import org.json.JSONObject;

/**
 * 确认订单信息
 */
public class OrderInfoEnsureActivity extends WebViewActivity {
    /**
     * Request code for the address list; onActivityResult uses it to make the page fetch the
     * chosen address again.
     */
    private final int REQUEST_CODE_RECEIVE_ADDRESS_LIST = 10001;

    private String url;
    /**
     * Raw content extra from the previous screen, handed to the page unchanged when the page calls
     * getPreOrderData.
     */
    private String contentGetFromPre;

    /**
     * Only broadcasts with this exact action reach the WeChat result handling below.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.shop.OrderInfoEnsureActivity.MESSAGE_RECEIVED_ACTION";

    private WxpayResultReceiver wxpayResultReceiver;


    private final String PAGE_TYPE_RECEIVE_ADDRESS_LIST = "orderAddress";//收货地址

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // Read before the empty-url check; a missing content extra leaves this field null.
        contentGetFromPre = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();

        //load webview
        wv.addJavascriptInterface(new OrderInfoEnsureInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("确认订单信息");
        // Replaces the back-button click with a plain finish of this screen.
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Success just closes this screen. Failure opens the order list with isPayFailed set, which
     * makes OrderListActivity load its id=0 list, and leaves this screen open beneath it.
     */
    private void finishActivityAfterPay(boolean success) {
        if (success) {
            finish();
        } else {  // pay failed
            Intent intent = new Intent(OrderInfoEnsureActivity.this, OrderListActivity.class);
            intent.putExtra("isPayFailed", true);
            startActivity(intent);
        }
    }

    /**
     * Takes Alipay results sent as what 1 with the result string in obj. The dialog's dismiss
     * listener decides what happens next, not the OK button, so tapping outside the dialog leads
     * to the same outcome.
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final String result = (String) msg.obj;
                    Log.e("shopdev", "alipay result:" + result);
                    // For "6001" no dialog is shown and the screen stays as it is.
                    if (TextUtils.equals(result, "6001")) {
                        return;
                    }
                    String message = null;
                    if (TextUtils.equals(result, "9000")) {
                        message = "支付成功";
                    } else {

                        message = "支付失败";
                    }
                    final MaterialDialog dialog = new MaterialDialog(OrderInfoEnsureActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    // Example: a result of 9000 shows the success text and finishes the screen on
                    // dismiss. A null result, or any other string, shows the failure text and
                    // opens the failed order list on dismiss.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (TextUtils.equals(result, "9000")) {
                                finishActivityAfterPay(true);
                            } else if (!TextUtils.equals(result, "6001")) {
                                finishActivityAfterPay(false);
                            }
                        }
                    });
                    dialog.setTitle("支付宝支付结果")
                            .setMessage(message)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * js调用android函数
     */
    public class OrderInfoEnsureInterface {

        /**
         * Sends userid and token into the page's UAUidToken function, but only for a logged-in
         * user and only when isOwnPage accepts the launch url.
         */
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(OrderInfoEnsureActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(OrderInfoEnsureActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }


        /**
         * Answers the page's request for order data. JSONObject.quote escapes contentGetFromPre
         * into a JavaScript string literal, so quotes or line breaks in it cannot cut the call
         * short. getAddress is then run next, in that order.
         */
        @JavascriptInterface
        public void getPreOrderData() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(OrderInfoEnsureActivity.this, "JsInterface", "contentGetFromPre = " + contentGetFromPre);
                    wv.loadUrl("javascript:getPreOrderData(" + JSONObject.quote(contentGetFromPre) + ")");
                    wv.loadUrl("javascript:getAddress()");
                }
            });
        }

        /**
         * Only the address-list pageType is acted on, and the check runs before anything is
         * posted. The url parameter shadows the field and is a path appended to the mall host
         * prefix. The list is opened for a result so the address can be refreshed when it closes.
         */
        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            if (TextUtils.equals(pageType, PAGE_TYPE_RECEIVE_ADDRESS_LIST)) {
                wv.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(OrderInfoEnsureActivity.this, ReceiveAddressListActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivityForResult(intent, REQUEST_CODE_RECEIVE_ADDRESS_LIST);
                    }
                });
            }
        }

        /**
         * Dispatches by exact match on payType: Alipay results return through alipayHanlder, and
         * WeChat results return only through WxpayResultReceiver. Unknown payType values start
         * nothing.
         */
        @JavascriptInterface
        public void payAction(final String orderId, final String payType) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(OrderInfoEnsureActivity.this, "payAction", "orderId=" + orderId + ",payType=" + payType);
                    if (TextUtils.equals(payType, "支付宝")) {
                        Log.e("shopdev", "支付宝支付");
                        Alipay alipay = new Alipay(OrderInfoEnsureActivity.this, alipayHanlder);
                        alipay.startPay(orderId);
                    } else if (TextUtils.equals(payType, "微信")) {
                        Log.e("shopdev", "微信支付");
                        WechatPay wechatPay = new WechatPay(OrderInfoEnsureActivity.this);
                        wechatPay.startPay(orderId);
                    }
                }
            });
        }

        /**
         * Passes the page's cart count on as two broadcasts, each with type cart and the count as
         * a string, for any receivers registered on those actions.
         */
        @JavascriptInterface
        public void changeCartNum(final String cartNum) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(OrderInfoEnsureActivity.this, "Js.changeCartNum", "cartNum=" + cartNum);
                    Intent iReceiver = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
                    iReceiver.putExtra("type", "cart");
                    iReceiver.putExtra("cartNum", cartNum);
                    sendBroadcast(iReceiver);

                    iReceiver = new Intent("com.atrwall.project.ui.shop.GoodDetailActivity.MESSAGE_RECEIVED_ACTION");
                    iReceiver.putExtra("type", "cart");
                    iReceiver.putExtra("cartNum", cartNum);
                    sendBroadcast(iReceiver);
                }
            });
        }
    }


    /**
     * Any return from the address list, including a cancel, makes the page reload its address
     * through $mutual.getAddress().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(OrderInfoEnsureActivity.this, "onActivity", "requestCode = " + requestCode);
        if (requestCode == REQUEST_CODE_RECEIVE_ADDRESS_LIST) {
            wv.loadUrl("javascript:$mutual.getAddress()");
        }
    }


    /**
     * errorcode 0 finishes the screen as paid, and -1 opens the failed order list. A missing extra
     * defaults to 1 and, like every other code, changes nothing.
     */
    class WxpayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MESSAGE_RECEIVED_ACTION.equals(action)) {
                int errCode = intent.getIntExtra("errorcode", 1);
                Log.e("shopdev", "wechat pay success:" + errCode);
                if (errCode == 0) {
                    finishActivityAfterPay(true);
                } else if (errCode == -1) {
                    finishActivityAfterPay(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onDestroy unregisters whatever this call stores in wxpayResultReceiver, so it is run
        // before super.onCreate to set the field first.
        registerMessageReceiver();  // used for receive msg

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // This priority affects only ordered broadcasts, where it puts this receiver ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }
}
