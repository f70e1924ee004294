/*
 * Feedback web page whose script, through the androidJs object, can confirm a submission and close
 * the screen.
 */
package com.vallenia.project.ui.settings;

import android.webkit.JavascriptInterface;

import com.vallenia.project.ui.web.WebViewActivity;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends WebViewActivity {

	@Override
	protected void initData() {
		super.initData();
		// 意见反馈回调
		wv.addJavascriptInterface(new FeedbackInterface(), "androidJs");
	}

	/**
	 * 意见反馈js接口类
	 * 
	 */
	public class FeedbackInterface {

		/** 提交反馈后提示并关闭页面 */
		@JavascriptInterface
		public void RouteGo() {
			// Script interface calls arrive off the UI thread, so the toast and finish are posted
			// to the web view.
			wv.post(new Runnable() {
				@Override
				public void run() {
					showShortToast("已提交反馈");
					finish();
				}
			});
		}
	}

}
