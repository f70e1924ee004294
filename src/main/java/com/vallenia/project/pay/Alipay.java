/*
 * Starts Alipay payments for four targets: an order, a project, an assignment bill and a
 * membership payment given by type and time. Each entry point asks the app server for a payment
 * order string. The reply is JSON with errorCode, body and errorMsg fields: errorCode "000000"
 * means body holds the order string, and any other code shows errorMsg in a toast. The order
 * string goes to the Alipay SDK's PayTask on a new thread, and the resultStatus it returns is
 * posted to the supplied Handler with what set to MSG_WHAT_ALIPAY_RESULT. No method returns the
 * outcome directly; the caller reads it in that Handler.
 */
package com.vallenia.project.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Alipay {

    /**
     * The what value of every result message. Its obj carries the resultStatus string from the
     * SDK's result map, which is null if the map lacks that key.
     */
    public static final int MSG_WHAT_ALIPAY_RESULT = 1;

    /**
     * Must be an Activity, since each payment thread casts it to build a PayTask. It is also used
     * for toasts and HTTP calls.
     */
    private Context context;
    /**
     * Receives result messages from the payment threads. They are handled on this Handler's
     * looper, so a Handler bound to the main thread can update views directly.
     */
    private Handler handler;

    public Alipay(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns at once; the payment result arrives later through the handler, and only if the
     * server call succeeds.
     */
    public void startPay(String orderid) {
        getOrderInfo(orderid);
    }

    /*获取订单信息*/
    private void getOrderInfo(String orderid) {
        RequestParams params = new RequestParams();
        // The order id is sent as the orderId form field through the shared AsyncHttpClientUtil
        // POST.
        params.put("orderId", orderid);
        AsyncHttpClientUtil.post(context, "http://test-mall.shop.example/mall/order/aliPayment.html", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errormsg, Throwable throwable) {
                // Network failures are only logged. No toast is shown and no message reaches the
                // handler.
                if (throwable != null) {
                    Log.e("devlog", "error:" + throwable.getMessage());
                }
                Log.e("devlog", "errormsg:" + errormsg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // An empty reply is treated as a failed order and reported only by a toast.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.e("devlog", "alipay order info :"+response);
                try {
                    // A reply that is not JSON, or that lacks errorCode, body or, on error,
                    // errorMsg, throws JSONException. That exception is caught below and only
                    // printed.
                    JSONObject jsonBody = new JSONObject(response);
                    String error_code = jsonBody.getString("errorCode");
                    if (TextUtils.equals(error_code, "000000")) {
                        final String orderInfo = jsonBody.getString("body");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, which is why this runs
                                // on its own thread. The true argument lets the SDK show its own
                                // loading indicator.
                                PayTask alipay = new PayTask((Activity) context);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                String resultStatus = result.get("resultStatus");
                                Message msg = new Message();
                                msg.what = MSG_WHAT_ALIPAY_RESULT;
                                msg.obj = resultStatus;
                                // Sending from this worker thread is allowed; delivery happens on
                                // the Handler's looper.
                                handler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        new Thread(payRunnable).start();
                    } else {
                        String error_msg = jsonBody.getString("errorMsg");
                        // Shows the server's own error text; the handler gets no message in this
                        // case.
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same flow as startPay, but keyed by projectId and posted to the project payment endpoint.
     */
    public void startPayCustom(final String projectId) {
        getCustomInfo(projectId);
    }

    /*获取订单信息*/
    private void getCustomInfo(String projectId) {
        RequestParams params = new RequestParams();
        params.put("projectId", projectId);
        AsyncHttpClientUtil.post(context, "http://test-mall.shop.example/mall/project/aliPayment.html", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errormsg, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonBody = new JSONObject(response);
                    String error_code = jsonBody.getString("errorCode");
                    // Same success test as getOrderInfo: only "000000" leads on to payment.
                    if (TextUtils.equals(error_code, "000000")) {
                        final String orderInfo = jsonBody.getString("body");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask((Activity) context);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                String resultStatus = result.get("resultStatus");
                                Message msg = new Message();
                                msg.what = MSG_WHAT_ALIPAY_RESULT;
                                msg.obj = resultStatus;
                                handler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        new Thread(payRunnable).start();
                    } else {
                        String error_msg = jsonBody.getString("errorMsg");
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same flow as startPay, keyed by assignId and posted to the assignment payment endpoint.
     */
    public void startPayBill(final String assignId) {
        getBillInfo(assignId);
    }

    /*获取订单信息*/
    private void getBillInfo(String assignid) {
        RequestParams params = new RequestParams();
        params.put("assignId", assignid);
        AsyncHttpClientUtil.post(context, "http://test-mall.shop.example/mall/assign/aliPayment.html", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String errormsg, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject jsonBody = new JSONObject(response);
                    String error_code = jsonBody.getString("errorCode");
                    if (TextUtils.equals(error_code, "000000")) {
                        final String orderInfo = jsonBody.getString("body");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask((Activity) context);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                String resultStatus = result.get("resultStatus");
                                Message msg = new Message();
                                msg.what = MSG_WHAT_ALIPAY_RESULT;
                                msg.obj = resultStatus;
                                handler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        new Thread(payRunnable).start();
                    } else {
                        String error_msg = jsonBody.getString("errorMsg");
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Needs a logged-in user: without a user or with an empty user id, getPayAuth returns before
     * any request, toast or message.
     */
    public void startPayAuth(final String type, final String time) {
        getPayAuth(type, time);
    }

    /*获取支付信息*/
    private void getPayAuth(String type, String time) {
        // getUserInfo returns the cached user once one is loaded, so the repeated calls here and
        // below read the same object.
        if (GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid())) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("time", time);
        // Unlike the other three, this creates its own AsyncHttpClient, puts the user id in a uid
        // header, and sends type and time as GET query parameters.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("uid", GlobalInfoManager.getUserInfo(context).getUserid());
        httpClient.get("http://test-mall.shop.example/mall/member/aliPayment.html", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Handles the reply as the POST flows do, with the empty-reply toast moved to the
                // else branch at the end.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonBody = new JSONObject(response);
                        String error_code = jsonBody.getString("errorCode");
                        if (TextUtils.equals(error_code, "000000")) {
                            final String orderInfo = jsonBody.getString("body");
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask((Activity) context);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    String resultStatus = result.get("resultStatus");
                                    Message msg = new Message();
                                    msg.what = MSG_WHAT_ALIPAY_RESULT;
                                    msg.obj = resultStatus;
                                    handler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            new Thread(payRunnable).start();
                        } else {
                            String error_msg = jsonBody.getString("errorMsg");
                            Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

            }
        });
    }
}
