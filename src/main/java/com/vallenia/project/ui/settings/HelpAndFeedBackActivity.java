/*
 * Help page that exposes an androidJs object to its script. Both of its methods open
 * FeedBackActivity, either on a help article chosen by id and title or on the feedback form.
 */
package com.vallenia.project.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.vallenia.project.ui.web.WebViewActivity;

/**
 * 帮助和反馈页面
 * 
 */
public class HelpAndFeedBackActivity extends WebViewActivity {

	@Override
	protected void initData() {
		super.initData();
		wv.addJavascriptInterface(new HelpAndFeedbackInterface(), "androidJs");
	}

	/**
	 * 帮助和意见反馈页面js接口类
	 * 
	 */
	public class HelpAndFeedbackInterface {

		/** 查看帮助内页 */
		@JavascriptInterface
		public void helpInner(String articleId, String articleName) {
			Intent intent = new Intent(HelpAndFeedBackActivity.this, FeedBackActivity.class);
			intent.putExtra("title", articleName);
			// Uri.encode escapes the id, so "a/b" becomes the single path segment "a%2Fb".
			intent.putExtra("url", "https://test-mall.app.example/help-inner/" + Uri.encode(articleId));
			startActivity(intent);
		}

		/** 跳转到意见反馈 */
		@JavascriptInterface
		public void goFeedback() {
			Intent intent = new Intent(HelpAndFeedBackActivity.this, FeedBackActivity.class);
			intent.putExtra("title", "意见反馈");
			intent.putExtra("url", "https://test-mall.app.example/feedback");
			startActivity(intent);
		}

	}
}
