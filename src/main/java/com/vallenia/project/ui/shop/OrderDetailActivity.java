/*
 * Shows one order in a web page loaded from the intent's url extra, and lets that page call into
 * Java through the androidJs bridge. Bridge calls can hand the login token to the page, close the
 * screen, start an Alipay or WeChat payment, or open the review and logistics screens. A
 * successful payment reaches notifyJsPaySuccess by either of two paths, which then asks the page
 * to refresh. Alipay results come through alipayHanlder, and WeChat results come through
 * WxpayResultReceiver. The receiver is registered in onCreate and unregistered in onDestroy, so
 * those two calls must stay paired.
 */
package com.vallenia.project.ui.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

/**
 * 订单详情
 */
public class OrderDetailActivity extends WebViewActivity {
    /**
     * Request code for the review screen; onActivityResult matches it to reload the order page
     * after that screen returns.
     */
    private final int REQUEST_CODE_COMMENT_GOOD = 10009;

    /**
     * pageType values sent by the page's RoutePush call; RoutePush compares them exactly, so any
     * other text opens nothing.
     */
    private final String PAGE_TYPE_COMMENT_GOOD = "OrderSingleEvaluation";//评价商品
    private final String PAGE_TYPE_RECEIVE_ADDRESS_LIST = "orderAddress";//收货地址
    private final String PAGE_TYPE_LOGISTICS_INFO = "orderTrack";//物流信息

    /**
     * Launch URL from the intent. It is kept so the page can be reloaded after a review and
     * checked by isOwnPage before the token is sent.
     */
    private String url;

    /**
     * WxpayResultReceiver acts only on broadcasts that carry this exact action.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.ui.shop.OrderDetailActivity.MESSAGE_RECEIVED_ACTION";

    private WxpayResultReceiver wxpayResultReceiver;

    @Override
    protected void initData() {
        // An empty or missing url closes the screen before the bridge or any page is set up.
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initWebViewSettings();

        //load webview
        wv.addJavascriptInterface(new OrderDetailInterface(), "androidJs");
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        tv_toolbar_tile.setText("订单详情");
    }


    /**
     * Handles the WeChat result broadcast. An errorcode of 0 refreshes the page; a missing extra
     * defaults to 1 and, like every other non-zero code, changes nothing.
     */
    class WxpayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MESSAGE_RECEIVED_ACTION.equals(action)) {
                int errCode = intent.getIntExtra("errorcode", 1);
                if (errCode == 0) {
                    notifyJsPaySuccess();
                }
            }
        }
    }

    /**
     * Calls the page's refresh() function so the shown order status follows the finished payment.
     */
    private void notifyJsPaySuccess() {
        wv.loadUrl("javascript:refresh()");
    }

    /**
     * Takes Alipay results posted as what 1 with the result string in obj; other what values are
     * ignored. Because it is created as a field, it binds to the looper of the thread that builds
     * the activity.
     */
    private Handler alipayHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // A result of "6001" returns before any dialog is built, so the user sees
                    // nothing.
                    if (TextUtils.equals(result, "6001")) {
                        return;
                    }
                    String message = null;
                    // Only "9000" shows the success text and refreshes the page; any other string,
                    // including null, shows the failure text.
                    if (TextUtils.equals(result, "9000")) {
                        message = "支付成功";
                        notifyJsPaySuccess();
                    } else {
                        message = "支付失败";
                    }
                    final MaterialDialog dialog = new MaterialDialog(OrderDetailActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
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
    public class OrderDetailInterface {

        /**
         * WebView calls bridge methods off the main thread, so each body here is deferred through
         * wv.post rather than run on the bridge thread.
         */
        @JavascriptInterface
        public void isLogin() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // The token goes out only when a user is logged in and isOwnPage accepts the
                    // launch url; otherwise the page gets no call back.
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(OrderDetailActivity.this);
                    if (userInfo != null && isOwnPage(url)) {
                        LogUtil.d(OrderDetailActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());
                        // Example: userid 42 and token abc produce
                        // javascript:UAUidToken('42','abc').
                        wv.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void cancelOrderAction() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * payType picks the provider by exact match against the two Chinese labels, and any other
         * value starts nothing. Alipay reports back through alipayHanlder. WechatPay gets no
         * callback here, so in this class its outcome can reach the screen only through
         * WxpayResultReceiver.
         */
        @JavascriptInterface
        public void payAction(final String orderId, final String payType) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(OrderDetailActivity.this, "payAction", "orderId=" + orderId + ",payType=" + payType);
                    if (TextUtils.equals(payType, "支付宝")) {
                        Alipay alipay = new Alipay(OrderDetailActivity.this, alipayHanlder);
                        alipay.startPay(orderId);
                    } else if (TextUtils.equals(payType, "微信")) {
                        WechatPay wechatPay = new WechatPay(OrderDetailActivity.this);
                        wechatPay.startPay(orderId);

                    }
                }
            });
        }

        /**
         * The url parameter shadows the field: it is a path from the page, appended to the mall
         * host prefix. Example: pageType orderTrack with path order/track opens
         * LogisticsInfoActivity at the prefix followed by order/track. The review screen is opened
         * for a result so that this screen can reload afterwards.
         */
        @JavascriptInterface
        public void RoutePush(final String pageType, final String url) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(pageType, PAGE_TYPE_COMMENT_GOOD)) {
                        Intent intent = new Intent(OrderDetailActivity.this, GoodCommentStepOneActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivityForResult(intent, REQUEST_CODE_COMMENT_GOOD);
                    } else if (TextUtils.equals(pageType, PAGE_TYPE_LOGISTICS_INFO)) {
                        Intent intent = new Intent(OrderDetailActivity.this, LogisticsInfoActivity.class);
                        intent.putExtra("url", "http://test-mall.example/" + url);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Reloads the launch url once the review screen closes, whatever its result code, so a
     * submitted review shows up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COMMENT_GOOD) {
            wv.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the receiver field is set before any base setup
        // runs; onDestroy unregisters this same instance.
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
        // This priority matters only for ordered broadcasts, where it puts this receiver ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(wxpayResultReceiver, filter);
    }
}
