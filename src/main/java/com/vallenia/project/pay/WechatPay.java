/*
 * Starts WeChat app payments for four kinds of purchase by asking the server for a signed prepay
 * order and passing it to the WeChat API handle that the constructor registers. Each start method
 * sends an id, or the type and time, to its own endpoint and returns at once; the reply arrives
 * later in an asynchronous handler. A reply whose errorCode is "000000" has seven body fields
 * copied into a PayReq, which goes to api.sendReq. Any other code shows the server's errorMsg,
 * while an empty reply, bad JSON or an HTTP failure shows a generic "order failed" toast.
 */
package com.vallenia.project.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatPay {
	/**
	 * Used for the package lookup, every HTTP request and every toast, so it must stay valid until
	 * the replies arrive.
	 */
	private Context context;
	/**
	 * Created and registered once in the constructor; every sendReq in the reply handlers goes
	 * through this handle.
	 */
	private IWXAPI api;

	public WechatPay(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void startPay(String orderId) {
		// Only this entry point checks that WeChat is installed; the other start methods send
		// their request without this check.
		if (!isWeixinAvilible(context)) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		getOrderInfo(orderId);
	}

	/**
	 * 判断微信是否安装
	 *
	 * @param context
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				// Compares exact package names and returns on the first match; a null list or no
				// match gives false.
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 生成订单信息
	 */
	private void getOrderInfo(String orderId) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		// The post is asynchronous, so startPay has returned before either callback runs.
		AsyncHttpClientUtil.post(context, "http://test-mall.example/mall/order/wxPayment.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				// An empty body is treated the same as a failed request.
				if (!TextUtils.isEmpty(content)) {
					LogUtil.d(context, "getOrderInfo", "content = " + content);
					try {
						JSONObject jsonObj = new JSONObject(content);
						// getString throws JSONException when the key is missing, which the catch
						// below turns into the generic failure toast.
						String errorCode = jsonObj.getString("errorCode");
						if (TextUtils.equals(errorCode, "000000")) {
							JSONObject jsonBody = jsonObj.getJSONObject("body");

							// All seven body fields must be present: a missing one throws before
							// sendReq, so a partly filled PayReq is never sent.
							PayReq req = new PayReq();
							req.appId = jsonBody.getString("appid");
							req.partnerId = jsonBody.getString("partnerid");
							req.prepayId = jsonBody.getString("prepayid");
							req.packageValue = jsonBody.getString("package");
							req.nonceStr = jsonBody.getString("noncestr");
							req.timeStamp = jsonBody.getString("timestamp");
							req.sign = jsonBody.getString("sign");

							api.sendReq(req);
						} else {
							// If errorMsg is also missing, the catch below shows the generic toast
							// instead.
							String errorMsg = jsonObj.getString("errorMsg");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * No install check here, unlike startPay.
	 */
	public void startPayCustom(String projectId) {
		getCustomInfo(projectId);
	}

	private void getCustomInfo(String projectId) {
		RequestParams params = new RequestParams();
		params.put("projectId", projectId);
		// Same reply handling as getOrderInfo, except that the raw content is not logged.
		AsyncHttpClientUtil.post(context, "http://test-mall.example/mall/project/wxPayment.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						String errorCode = jsonObj.getString("errorCode");
						if (TextUtils.equals(errorCode, "000000")) {
							JSONObject jsonBody = jsonObj.getJSONObject("body");

							PayReq req = new PayReq();
							req.appId = jsonBody.getString("appid");
							req.partnerId = jsonBody.getString("partnerid");
							req.prepayId = jsonBody.getString("prepayid");
							req.packageValue = jsonBody.getString("package");
							req.nonceStr = jsonBody.getString("noncestr");
							req.timeStamp = jsonBody.getString("timestamp");
							req.sign = jsonBody.getString("sign");

							api.sendReq(req);
						} else {
							String errorMsg = jsonObj.getString("errorMsg");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void startPayBill(String assignId) {
		getBillInfo(assignId);
	}

	private void getBillInfo(String assignId) {
		RequestParams params = new RequestParams();
		params.put("assignId", assignId);
		// Same reply handling as the other posts; only the parameter name and endpoint differ.
		AsyncHttpClientUtil.post(context, "http://test-mall.example/mall/assign/wxPayment.html", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						String errorCode = jsonObj.getString("errorCode");
						if (TextUtils.equals(errorCode, "000000")) {
							JSONObject jsonBody = jsonObj.getJSONObject("body");

							PayReq req = new PayReq();
							req.appId = jsonBody.getString("appid");
							req.partnerId = jsonBody.getString("partnerid");
							req.prepayId = jsonBody.getString("prepayid");
							req.packageValue = jsonBody.getString("package");
							req.nonceStr = jsonBody.getString("noncestr");
							req.timeStamp = jsonBody.getString("timestamp");
							req.sign = jsonBody.getString("sign");

							api.sendReq(req);
						} else {
							String errorMsg = jsonObj.getString("errorMsg");
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void startPayAuth(String type, String time) {
		getAuthInfo(type, time);
	}

	private void getAuthInfo(String t, String time) {
		// With no stored user or an empty user id, nothing is requested and no toast is shown.
		if (GlobalInfoManager.getUserInfo(context) == null
				|| TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid())) {
			return;
		} else {
			RequestParams params = new RequestParams();
			params.put("type", t);
			params.put("time", time);
			// A new client is made for each call so the user id can go out as the uid header, and
			// this request is a GET with type and time as query parameters.
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.addHeader("uid", GlobalInfoManager.getUserInfo(context).getUserid());
			asyncHttpClient.get("http://test-mall.example/mall/member/wxPayment.html", params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, String content) {
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject jsonObj = new JSONObject(content);
							String errorCode = jsonObj.getString("errorCode");
							if (TextUtils.equals(errorCode, "000000")) {
								JSONObject jsonBody = jsonObj.getJSONObject("body");

								PayReq req = new PayReq();
								req.appId = jsonBody.getString("appid");
								req.partnerId = jsonBody.getString("partnerid");
								req.prepayId = jsonBody.getString("prepayid");
								req.packageValue = jsonBody.getString("package");
								req.nonceStr = jsonBody.getString("noncestr");
								req.timeStamp = jsonBody.getString("timestamp");
								req.sign = jsonBody.getString("sign");

								api.sendReq(req);
							} else {
								String errorMsg = jsonObj.getString("errorMsg");
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					Toast.makeText(context, "下单失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
