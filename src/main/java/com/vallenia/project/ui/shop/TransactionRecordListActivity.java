/*
 * Shows a bill list page loaded from the url extra, closing at once if that extra is missing, and
 * links it to native code through TransactionRecordListInterface as androidJs. isLogin sends the
 * user's id and token to the page when a user is stored and isOwnPage accepts the launch url.
 * RoutePush opens a TransactionRecordDetailActivity for userBillInfo entries.
 */
package com.vallenia.project.ui.shop;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 账单明细
 */

public class TransactionRecordListActivity extends WebViewActivity{

	/**
	 * The launch address; the isLogin check uses it, not the page currently shown.
	 */
	private String url;

	private final String PAGE_TYPE_TRANSACTION_RECORD_DETAIL="userBillInfo";//账单详情


	@Override
	protected void initData() {

		url=getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)){
			finish();
			return;
		}
		initWebViewSettings();
		wv.addJavascriptInterface(new TransactionRecordListInterface(), "androidJs");
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		tv_toolbar_tile.setText("账单明细");
	}

	public class TransactionRecordListInterface {

		@JavascriptInterface
		public void isLogin(){
			// Bridge calls arrive off the UI thread, so the WebView work is posted. If the user or
			// url check fails, the page gets no reply.
			wv.post(new Runnable() {
				@Override
				public void run() {
					LoginUserInfo userInfo= GlobalInfoManager.getUserInfo(TransactionRecordListActivity.this);
					if(userInfo!=null&&isOwnPage(url)){
						LogUtil.d(TransactionRecordListActivity.this,"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
						wv.loadUrl("javascript:UAUidToken('"+userInfo.getUserid()+"','"+userInfo.getToken()+"')");
					}
				}
			});
		}

		@JavascriptInterface
		public void RoutePush(String pageType, final String url){
			// Other page types are ignored. The url parameter shadows the field and is a path
			// joined after the mall host and its slash, so bill/7 becomes the host plus /bill/7,
			// passed as the detail screen's url extra.
			if(TextUtils.equals(pageType, PAGE_TYPE_TRANSACTION_RECORD_DETAIL)){
				wv.post(new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TransactionRecordListActivity.this,"routePush","url = "+url);
						Intent intent=new Intent(TransactionRecordListActivity.this,TransactionRecordDetailActivity.class);
						intent.putExtra("url","http://test-mall.shop.example/"+url);
						startActivity(intent);
					}
				});
			}
		}

	}
}
