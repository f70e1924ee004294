/*
 * Lets a logged-in user link or unlink QQ, Sina Weibo and WeChat accounts, with one radio button
 * per platform mirroring flags in the cached LoginUserInfo. Tapping an unlinked platform starts
 * ShareSDK authorization; AuthListener turns the result into an MSG_AUTH message for
 * UIHandlerCallback, which on success pulls out a platform id and calls bound to post it to the
 * server. Tapping a linked platform asks for confirmation, and then unbound posts the removal. A
 * server success updates the flags in memory and in local storage. Failures put the button back
 * through setCheck, except an authorization error on Sina Weibo.
 */
package com.vallenia.project.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定
 */
public class AccountBoundActivity extends NeedLoginActivity {

	/**
	 * Type strings sent to the server as thirdtype. setCheck accepts them alongside the ShareSDK
	 * platform names.
	 */
	private final String TYPE_TENCENT = "tencent";
	private final String TYPE_SINA = "sina";
	private final String TYPE_WECHAT = "wechat";
	private RadioButton switch_qq, switch_weibo, switch_wechat;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_account_bound;
	}

	@Override
	protected void initToolbar() {

	}

	@Override
	protected void initUi(Bundle savedInstanceState) {
		switch_qq = (RadioButton) findViewById(R.id.switch_qq);
		switch_wechat = (RadioButton) findViewById(R.id.switch_wechat);
		switch_weibo = (RadioButton) findViewById(R.id.switch_weibo);
	}

	@Override
	protected void initData() {
		// The three switches start from the cached user's flags. ShareSDK is set up here for the
		// later getPlatform, authorize and removeAccount calls.
		LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
		switch_qq.setChecked(info.getTencent());
		switch_weibo.setChecked(info.getSina());
		switch_wechat.setChecked(info.getWechat());

		ShareSDK.initSDK(this);
	}

	@Override
	protected void initAction() {
		// Each listener rereads the cached user info on every tap rather than the button state. A
		// linked flag leads to the unlink dialog and an unlinked one to authorization.
		switch_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUserInfo info = GlobalInfoManager.getUserInfo(AccountBoundActivity.this);
				if (info.getTencent()) {
					showUnBoundDialog(TYPE_TENCENT);
				} else {
					thirdAuth(TYPE_TENCENT);
				}
			}
		});

		switch_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginUserInfo info = GlobalInfoManager.getUserInfo(AccountBoundActivity.this);
				if (info.getSina()) {
					showUnBoundDialog(TYPE_SINA);
				} else {
					thirdAuth(TYPE_SINA);
				}
			}
		});

		switch_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUserInfo info = GlobalInfoManager.getUserInfo(AccountBoundActivity.this);
				if (info.getWechat()) {
					showUnBoundDialog(TYPE_WECHAT);
				} else {
					thirdAuth(TYPE_WECHAT);
				}
			}
		});
	}

	/** 显示是否确定要解除绑定，如果确定，则进行解除绑定 */
	private void showUnBoundDialog(final String type) {
		// Cancelling sets the button back to checked. Confirming goes straight to the server
		// unlink, and unbound's callbacks then set the button state.
		final MaterialDialog dialog = new MaterialDialog(AccountBoundActivity.this);
		dialog.setTitle("解除绑定").setMessage("解绑后，你将不能再使用该平台账号进行登录。确定要解绑吗?").setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				setCheck(type, true);
			}
		}).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cancelThirdAuth(type);
			}
		});
		dialog.show();
	}

	/**
	 * Matches either a local type string or a ShareSDK platform name, because the auth callbacks
	 * pass platform.getName(). A null or unknown type changes no button, for example when bound
	 * receives a null type.
	 */
	private void setCheck(String type, boolean checked) {
		if (TextUtils.equals(type, TYPE_TENCENT) || TextUtils.equals(type, QQ.NAME)) {
			switch_qq.setChecked(checked);
		} else if (TextUtils.equals(type, TYPE_SINA) || TextUtils.equals(type, SinaWeibo.NAME)) {
			switch_weibo.setChecked(checked);
		} else if (TextUtils.equals(type, TYPE_WECHAT) || TextUtils.equals(type, Wechat.NAME)) {
			switch_wechat.setChecked(checked);
		}
	}

	/** 第三方登录认证 */
	private void thirdAuth(String type) {
		// Each branch fetches the platform, calls SSOSetting(false), attaches a new AuthListener
		// and starts authorize. Only Sina also calls followFriend, and an unknown type does
		// nothing.
		Platform plat = null;
		if (TextUtils.equals(type, TYPE_SINA)) {
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new AuthListener());
			plat.followFriend("示例应用");
			plat.authorize();
		} else if (TextUtils.equals(type, TYPE_WECHAT)) {
			plat = ShareSDK.getPlatform(cn.sharesdk.wechat.friends.Wechat.NAME);
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new AuthListener());

			plat.authorize();
		} else if (TextUtils.equals(type, TYPE_TENCENT)) {
			plat = ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME);
			plat.SSOSetting(false);
			plat.setPlatformActionListener(new AuthListener());
			plat.authorize();
		}
	}

	public void onClick(View v) {
		// 关闭页面
		finish();
	}

	/**
	 * 绑定第三方账号时的handler callback
	 */
	private class UIHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.arg1 carries the outcome set by AuthListener: 1 means completed, 2 means an
			// error with a PlatformAndThrowable in msg.obj, and 3 means cancelled with the
			// Platform in msg.obj.
			switch (msg.what) {
			case MSG_AUTH:
				switch (msg.arg1) {
				case 1: // successful
					Platform plat = (Platform) msg.obj;
					if (plat != null) {
						String type = null;
						// The id used as the token is the stored user id for QQ and Sina and the
						// unionid entry for WeChat. A name matching none of the three leaves type
						// null, which bound rejects.
						if (QQ.NAME.equals(plat.getName())) {
							token = plat.getDb().getUserId();
							type = TYPE_TENCENT;
						} else if (SinaWeibo.NAME.equals(plat.getName())) {
							token = plat.getDb().getUserId();
							type = TYPE_SINA;
						} else if (Wechat.NAME.equals(plat.getName())) {
							token = plat.getDb().get("unionid");
							type = TYPE_WECHAT;
						}
						bound(type, token);
					}
					break;
				case 2: {
					PlatformAndThrowable error = (PlatformAndThrowable) msg.obj;
					// Errors are told apart by the exception's simple class name. Only a missing
					// or outdated WeChat or QQ client gets a specific toast.
					String simpleName = error.throwable.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(simpleName) || "WechatTimelineNotSupportedException".equals(simpleName)) {
						Toast.makeText(getApplicationContext(), "请安装最新版手机微信", Toast.LENGTH_SHORT).show();
					} else if ("QQClientNotExistException".equals(simpleName)) {
						Toast.makeText(getApplicationContext(), "请安装最新版手机QQ", Toast.LENGTH_SHORT).show();
					}

					Platform platform = error.platform;
					// After an error the button is unchecked for every platform except Sina Weibo,
					// whose button stays as it was.
					if (!TextUtils.equals(platform.getName(), SinaWeibo.NAME)) {
						setCheck(platform.getName(), false);
					}
				}
					break;

				case 3:
					Platform cancelledPlatform = (Platform) msg.obj;
					setCheck(cancelledPlatform.getName(), false);
					Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Returning false tells the Handler that this callback did not fully consume the
			// message.
			return false;
		}
	}

	/**
	 * Each callback packs its outcome into an MSG_AUTH message and sends it through UIHandler, so
	 * all button and toast work happens in UIHandlerCallback. arg2 keeps the action code, which
	 * handleMessage never reads.
	 */
	private class AuthListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = MSG_AUTH;
			msg.arg1 = 3; //表明是 取消授权
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, new UIHandlerCallback());
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
			Message msg = new Message();
			msg.what = MSG_AUTH;
			msg.arg1 = 1; //表明是 授权成功
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, new UIHandlerCallback());
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			t.getMessage();
			Message msg = new Message();
			msg.what = MSG_AUTH;
			msg.arg1 = 2; //表明是 授权失败
			msg.arg2 = action;
			msg.obj = new PlatformAndThrowable(platform, t);
			UIHandler.sendMessage(msg, new UIHandlerCallback());
		}

	}

	/** 第三方账号授权的平台和异常 */
	private class PlatformAndThrowable {

		/**
		 * Bundles the platform and the error so that a single Message.obj can carry both.
		 */
		public PlatformAndThrowable(Platform platform, Throwable t) {
			this.platform = platform;
			throwable = t;
		}

		public Platform platform;
		public Throwable throwable;
	}

	/**
	 * Holds the id taken from the latest successful authorization; handleMessage passes it to
	 * bound right after setting it.
	 */
	private String token = ""; // 第三方登录的token
	private static final int MSG_AUTH = 0x02;

	/** 将该第三方平台和账号与当前账号进行绑定 传入参数 　用户id、第三方平台类型、token */
	private void bound(final String type, String token) {
		// An empty type or token means no usable id was obtained. In that case no request is sent
		// and the button is unchecked.
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(token)) {
			showShortToast("授权出错");
			setCheck(type, false);
			return;
		}

		RequestParams params = new RequestParams();
		// Sends the current user's id, the local type string and the platform id.
		params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
		params.put("thirdtype", type);
		params.put("thirdtoken", token);
		LogUtil.d(this, "bound.onSuccess", "params = " + params);
		AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/thirdparty.php?m=thirdparty_binding", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogUtil.d(AccountBoundActivity.this, "bound.onSuccess", "content = " + content);
				try {
					JSONObject json = new JSONObject(content);
					// Success requires errorCode, read as a string, to equal "0". Any other code
					// shows errorMsg, and malformed JSON or a missing field falls into the catch
					// block.
					if (TextUtils.equals(json.getString("errorCode"), "0")) { // 绑定成功
						showShortToast("绑定成功");
						// 修改本地登录信息
						LoginUserInfo currentUserInfo = GlobalInfoManager.getUserInfo(AccountBoundActivity.this);
						// The matching flag is set on the cached user object and its button is
						// checked. That object is then stored both as the global user and in local
						// storage, so later taps on this screen see the link.
						if (TextUtils.equals(type, TYPE_TENCENT)) {
							currentUserInfo.setTencent(true);
							switch_qq.setChecked(true);
						} else if (TextUtils.equals(type, TYPE_SINA)) {
							currentUserInfo.setSina(true);
							switch_weibo.setChecked(true);
						} else if (TextUtils.equals(type, TYPE_WECHAT)) {
							currentUserInfo.setWechat(true);
							switch_wechat.setChecked(true);
						}

						// 设置全局用户信息
						GlobalInfoManager.setUserInfo(AccountBoundActivity.this, currentUserInfo);
						// 设置本地保存用户信息
						GlobalInfoManager.saveLocalUserInfo(AccountBoundActivity.this, currentUserInfo);
					} else { // 绑定失败
						String msg = json.getString("errorMsg");
						showShortToast(msg);
						setCheck(type, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("绑定失败");
					setCheck(type, false);
				}
			}

			// onStart and onFinish wrap the request in a loading indicator.
			@Override
			public void onStart() {
				showLoadingIndicator("正在进行绑定...");
			}

			@Override
			public void onFinish() {
				dismissLoadingIndicator();
			}

			// A request failure unchecks the button that the tap had checked.
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				showShortToast("绑定失败");
				setCheck(type, false);
			}

		});
	}

	/** 取消第三方登录 */
	private void cancelThirdAuth(String type) {
		// Unlinking goes only through the server call. The local ShareSDK authorization is dropped
		// later, in unbound's success branch.
		unbound(type);
	}

	/** 删除本地保存的第三方授权 */
	private void deleteLocalThirdAccount(String type) {
		Platform plat = null;
		if (TextUtils.equals(type, TYPE_SINA)) {
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
		} else if (TextUtils.equals(type, TYPE_WECHAT)) {
			plat = ShareSDK.getPlatform(cn.sharesdk.wechat.friends.Wechat.NAME);
		} else if (TextUtils.equals(type, TYPE_TENCENT)) {
			plat = ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME);
		}
		// Only a platform holding a valid authorization has its stored account removed. An unknown
		// type leaves plat null and nothing happens.
		if (plat != null && plat.isAuthValid()) {
			plat.removeAccount(true);
		}
	}

	/** 解除绑定 */
	private void unbound(final String type) {
		// Sends only the user id and thirdtype; unlinking needs no platform token.
		RequestParams params = new RequestParams();
		params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
		params.put("thirdtype", type);
		AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/thirdparty.php?m=thirdparty_unbinding", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// On success the matching flag and button are cleared, the user info is stored
					// globally and locally, and then the ShareSDK authorization is removed.
					// Failures keep the link and set the button back to checked.
					if (TextUtils.equals(json.getString("errorCode"), "0")) {
						// 解绑成功
						showShortToast("解除绑定成功");

						// 修改本地登录信息
						LoginUserInfo currentUserInfo = GlobalInfoManager.getUserInfo(AccountBoundActivity.this);
						if (TextUtils.equals(type, TYPE_TENCENT)) {
							currentUserInfo.setTencent(false);
							switch_qq.setChecked(false);
						} else if (TextUtils.equals(type, TYPE_SINA)) {
							currentUserInfo.setSina(false);
							switch_weibo.setChecked(false);
						} else if (TextUtils.equals(type, TYPE_WECHAT)) {
							currentUserInfo.setWechat(false);
							switch_wechat.setChecked(false);
						}

						// 设置全局用户信息
						GlobalInfoManager.setUserInfo(AccountBoundActivity.this, currentUserInfo);
						// 设置本地保存用户信息
						GlobalInfoManager.saveLocalUserInfo(AccountBoundActivity.this, currentUserInfo);
						// 删除本地保存的第三方授权
						deleteLocalThirdAccount(type);
					} else {
						// 解绑失败
						String msg = json.getString("errorMsg");
						showShortToast(msg);
						setCheck(type, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showShortToast("解除绑定失败");
					setCheck(type, true);
				}

			}

			@Override
			public void onStart() {
				showLoadingIndicator("解绑中...");
			}

			@Override
			public void onFinish() {
				dismissLoadingIndicator();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				showShortToast("解除绑定失败");
				setCheck(type, true);
			}

		});
	}

}
