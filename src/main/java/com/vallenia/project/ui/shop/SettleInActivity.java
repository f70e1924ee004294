/*
 * Shows a web page in the inherited WebView, taking its address and an optional title from the
 * launching Intent, and answers the page's isLogin call with the signed-in user's id and token.
 * initData closes the screen when no url extra is given. Otherwise it applies the base settings,
 * registers SettleInterface as androidJs and loads the url.
 */
package com.vallenia.project.ui.shop;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.LogUtil;

/**
 * 入驻
 */

public class SettleInActivity extends WebViewActivity{

	/**
	 * Kept after initData so that the isLogin callback checks the address the screen was launched
	 * with.
	 */
	private String url;

	@Override
	protected void initData() {

		url=getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)){
			finish();
			return;
		}

		String title=getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			tv_toolbar_tile.setText(title);
		}
		initWebViewSettings();
		wv.addJavascriptInterface(new SettleInterface(), "androidJs");
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(url);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		tv_toolbar_tile.setText("入驻");
	}

	public class SettleInterface {

		@JavascriptInterface
		public void isLogin(){
			// Bridge calls arrive off the UI thread, so the WebView work is posted. The page gets
			// the id and token only when a user is stored and isOwnPage accepts the launch url;
			// otherwise nothing is sent back.
			wv.post(new Runnable() {
				@Override
				public void run() {
					LoginUserInfo userInfo= GlobalInfoManager.getUserInfo(SettleInActivity.this);
					if(userInfo!=null&&isOwnPage(url)){
						LogUtil.d(SettleInActivity.this,"JSInterface.isLogin","userInfo.userid="+userInfo.getUserid());
						wv.loadUrl("javascript:UAUidToken('"+userInfo.getUserid()+"','"+userInfo.getToken()+"')");
					}
				}
			});
		}

	}

}
