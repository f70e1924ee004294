/*
 * Receives WeChat pay results and shows them to the user. The activity builds an IWXAPI and passes
 * both its starting intent and any later one to handleIntent, which calls back onResp. For a pay
 * response it either toasts a cancel and closes, or shows a result dialog whose dismissal
 * broadcasts the error code to several in-app receivers and then finishes the activity.
 */
package com.vallenia.project.wxapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.vallenia.project.widget.MaterialDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private MaterialDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
 	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the one that
		// launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		Bundle result = new Bundle();
		resp.toBundle(result);
		// Only pay responses are handled; any other response type leaves the activity open with
		// nothing shown.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			final int errorcode = resp.errCode;
			String showMsg = "";
			// -2 is the SDK's user-cancel code: a short toast, then finish, with no dialog and no
			// broadcasts. 0 is success; any other code shows the SDK's error text when it has one.
			if (errorcode == -2) {
				Toast.makeText(getApplicationContext(), "取消支付", Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else if (errorcode == 0) {
				showMsg = "支付成功";
			} else if (resp.errStr != null) {
				showMsg = "支付失败:" + resp.errStr;
			} else {
				showMsg = "支付失败";
			}

			if (TextUtils.isEmpty(showMsg)) {
				showMsg = "未知错误";
			}
			dialog = new MaterialDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			// The button, a tap outside and the back key all dismiss the dialog, so each of them
			// ends up here before the activity finishes.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface d) {
					Intent intent = new Intent("com.atrwall.project.ui.shop.OrderInfoEnsureActivity.MESSAGE_RECEIVED_ACTION");
					intent.putExtra("errorcode",errorcode);
					// setPackage limits each broadcast to receivers inside this app; every
					// broadcast carries the same errorcode extra.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);

					Intent intentDetial = new Intent("com.atrwall.project.ui.shop.OrderDetailActivity.MESSAGE_RECEIVED_ACTION");
					intentDetial.putExtra("errorcode",errorcode);
					intentDetial.setPackage(getPackageName());
					sendBroadcast(intentDetial);

					Intent intentCustomDetail = new Intent("com.atrwall.project.ui.custom.CustomDetailActivity.MESSAGE_RECEIVED_ACTION");
					intentCustomDetail.putExtra("errorcode",errorcode);
					intentCustomDetail.setPackage(getPackageName());
					sendBroadcast(intentCustomDetail);

					Intent intentBillDetail = new Intent("com.atrwall.project.ui.custom.BillDetailActivity.MESSAGE_RECEIVED_ACTION");
					intentBillDetail.putExtra("errorcode",errorcode);
					intentBillDetail.setPackage(getPackageName());
					sendBroadcast(intentBillDetail);

					Intent intentProjectDetail = new Intent("com.atrwall.project.ui.custom.ProjectDetailActivity.MESSAGE_RECEIVED_ACTION");
					intentProjectDetail.putExtra("errorcode",errorcode);
					intentProjectDetail.setPackage(getPackageName());
					sendBroadcast(intentProjectDetail);

					Intent intentAuth = new Intent("com.vallenia.project.testauth.PersonalAuthActivity.MESSAGE_RECEIVED_ACTION");
					intentAuth.putExtra("errorcode",errorcode);
					intentAuth.setPackage(getPackageName());
					sendBroadcast(intentAuth);

					Intent intentMechanismAuth = new Intent("com.vallenia.project.testauth.MechanismAuthActivity.MESSAGE_RECEIVED_ACTION");
					intentMechanismAuth.putExtra("errorcode",errorcode);
					intentMechanismAuth.setPackage(getPackageName());
					sendBroadcast(intentMechanismAuth);

					Intent intentMyAuth = new Intent("com.vallenia.project.testauth.MyAuthenticationActivity.MESSAGE_RECEIVED_ACTION");
					intentMyAuth.putExtra("errorcode",errorcode);
					intentMyAuth.setPackage(getPackageName());
					sendBroadcast(intentMyAuth);

					finish();
				}
			});
			dialog.setTitle("微信支付结果").setMessage(showMsg).setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog, which runs the broadcasts and finish, and the key is still
		// passed on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && dialog != null){
			dialog.dismiss();

		}
		return super.onKeyDown(keyCode, event);
	}
}
