/*
 * Shows the app's version name, read from the package manager, and on taps either opens a fixed
 * web page in WebViewActivity or asks the server whether a newer version exists. The version check
 * sends a code read from a string resource, not the installed value. Any returned data object is
 * passed to VersionUpdateManager.
 */
package com.vallenia.project.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Version;
import com.vallenia.project.manager.VersionUpdateManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于Activity
 * 
 */
public class AboutActivity extends BaseActivity {
	TextView tv_versionName;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_about;
	}

	@Override
	protected void initToolbar() {

	}

	@Override
	protected void initUi(Bundle savedInstanceState) {

	}

	@Override
	protected void initData() {
		// The label is filled once here. A null from versionName leaves it empty, because TextView
		// shows null as empty text.
		tv_versionName = (TextView) findViewById(R.id.tv_versionname);
		// 显示版本号
		tv_versionName.setText(versionName(this));

	}

	/**
	 * Returns this app's versionName. If the package manager cannot find the
	 * app, the exception is printed and null is returned.
	 */
	public static String versionName(Context context) {
		// Flag 0 requests PackageInfo with no extra sections; only versionName is read from it.
		PackageManager manager = context.getPackageManager();
		String name = null;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	protected void initAction() {

	}

	/**
	 * Dispatches on the view id. tv_new_version starts the server check, tv_web opens the site
	 * with a fixed title and address, and any other id is ignored.
	 */
	public void click(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_new_version://检查版本更新
			checkNewVersion();
			break;
		case R.id.tv_web: // 网站
			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra("title", "示例应用");
			webIntent.putExtra("url", "http://www.app.example");
			startActivity(webIntent);
			break;
		default:
			break;
		}
	}
	// 检查新版本
	private void checkNewVersion() {
		RequestParams params = new RequestParams();
		params.put("type", "Android");
		params.put("versioncode", getResources().getString(R.string.version_code));
		AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/other.php?m=updata", params, new ResponseHandler(this, true,"正在获取版本信息") {
			
			@Override
			protected void OnSuccessContentParse(JSONObject json) throws JSONException {
				 // Stops early when the string form of the data field is empty. Otherwise data
				 // must be a JSON object, since getJSONObject throws JSONException for any other
				 // type.
				 if (TextUtils.isEmpty(String.valueOf(json.get("data")))) return;
				 Version version = new Gson().fromJson(json.getJSONObject("data").toString(), Version.class);
				 new VersionUpdateManager(AboutActivity.this, version).checkVersion(true);
			}
		});
	}

	public void onClick(View v) {
		finish();
	}

	public static final long TWO_SECOND = 2000;
	/** 点击次数 */
	private int clickTimes;
	/** 前一次点击的时间 */
	private long preTime;

}
