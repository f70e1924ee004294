/*
 * Shows FreeDrawMessage entries from the shop message list endpoint, requested with state "2" and
 * a uid header set on a fresh AsyncHttpClient. First load and pull-to-refresh ask for page 1,
 * whose results replace the list; load-more asks for the stored page plus one and appends. The
 * server's timestamp is remembered between calls and sent back once set. Errors of any kind reach
 * showLoadError, which shows the error view only when no rows are present.
 */
package com.vallenia.project.ui.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.FreeDrawMessageListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.FreeDrawMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.recyclerview.decoration.DividerDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeDrawMessageActivity extends NeedLoginActivity {
	
	private EasyRecyclerView rv;
	
	private String timestamp;	// 上次响应返回的时间戳，非空时随请求传递
	/**
	 * Updated only after a page parses with the success code; e.g. if page 2 returns an error
	 * code, page stays 1 and load-more asks for 2 again.
	 */
	private int page = 0;	// 当前页数
	private FreeDrawMessageListAdapter adapter;

	@Override
	protected int getContentLayout() {
		return R.layout.layout_list_with_toolbar;
	}
	
	@Override
	protected void initUi(Bundle savedInstanceState) {
		rv = (EasyRecyclerView) findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.addItemDecoration(new DividerDecoration(getResources().getColor(R.color.color_divider), 1));
		adapter = new FreeDrawMessageListAdapter(this);
		rv.setAdapterWithProgress(adapter);
		// 设置加载更多
		adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
		    public void onLoadMore() {
		    	getFreeDrawMessage(page + 1);
		    }
		 });
		// 设置没有更多
		adapter.setNoMore(R.layout.loadmore_rv_nomore);
		// 设置失败显示
		adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	adapter.resumeMore();
		    }
		});
	}
	
	@Override
	protected void initData() {
		rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
			@Override
			public void firstUpload() {
				getFreeDrawMessage(1);
			}
		});
	}
	
	@Override
	protected void initAction() {
		rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() { 
				getFreeDrawMessage(1);
			}
		});
	}
	
	@Override
	protected void initToolbar() {
		tv_toolbar_tile.setText("免费画消息");
		iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getFreeDrawMessage(final int page) {
		// No request goes out without a user id, so the callbacks, including onFinish, never run
		// for this call.
		if (GlobalInfoManager.getUserInfo(FreeDrawMessageActivity.this) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(FreeDrawMessageActivity.this).getUserid())) {
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("state", "2");
		requestParams.put("page", page);
		// timestamp is null until the first parsed response, so early requests send only state and
		// page.
		if (!TextUtils.isEmpty(timestamp)) {
			requestParams.put("timestamp", timestamp);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("uid", GlobalInfoManager.getUserInfo(FreeDrawMessageActivity.this).getUserid());
		// 获取消息列表
		client.post("http://test-mall.paintapp.example/shop/message/list.html", requestParams, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogUtil.d(FreeDrawMessageActivity.this, "onSuccess", responseString);
				// An empty body leaves the list untouched and shows no error.
				if (TextUtils.isEmpty(responseString)) {
					return;
				}
				try {
					JSONObject object = new JSONObject(responseString);
					// Read before the errorCode check; a reply without it throws JSONException and
					// lands in showLoadError.
					timestamp = object.getString("timestamp");
					// error code
					if (TextUtils.equals(object.getString("errorCode"), "000000")) {
						JSONArray dataArray = object.getJSONArray("messageList");
						List<FreeDrawMessage> messageList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<FreeDrawMessage>>(){}.getType());
						// Page 1 means first load or refresh, so old rows are cleared before the
						// new ones are added.
						if (page == 1) {
							adapter.clear();
						}
						adapter.addAll(messageList);
						FreeDrawMessageActivity.this.page = page;
					} else {
						// A non-success code is reported by toast only; rows and page are kept.
						String errorMsg = object.getString("errorMsg");
						showShortToast(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLoadError();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				// Transport or HTTP failures use the same empty-list rule as JSON errors.
				showLoadError();
			}
			
			@Override
			public void onFinish() {
				rv.setRefreshing(false);
			}
			
		});
	}
	
	private void showLoadError() {
		// With rows already shown, a failure leaves them in place; only an empty adapter switches
		// the view to its error state.
		if (adapter.getCount() == 0) {
			rv.showError();
		}
	}

}
