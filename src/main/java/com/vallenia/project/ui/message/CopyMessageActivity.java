/*
 * Pages through the logged-in user's copy messages in an EasyRecyclerView with pull-to-refresh and
 * load-more. getCopyMessage is the single loader: first load and refresh pass page 1, and
 * load-more passes the stored page plus one. Each request posts the user id, the page and a page
 * size of 10. A successful parse clears the adapter for page 1, appends the parsed CopyMessage
 * list and then records the page.
 */
package com.vallenia.project.ui.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.CopyMessageListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.CopyMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyMessageActivity extends NeedLoginActivity {
	
	private EasyRecyclerView rv;
	
	/**
	 * Last page that parsed successfully, 0 before any; e.g. a failed load of page 3 leaves it at
	 * 2, so the next load-more retries page 3.
	 */
	private int page = 0;	// 当前页数
	private CopyMessageListAdapter adapter;
	
	@Override
	protected int getContentLayout() {
		return R.layout.layout_list_with_toolbar;
	}
	
	@Override
	protected void initUi(Bundle savedInstanceState) {
		rv = (EasyRecyclerView) findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new CopyMessageListAdapter(this);
		rv.setAdapterWithProgress(adapter);
		// 设置加载更多
		adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
			@Override
		    public void onLoadMore() {
		    	// Reads the field, not a parameter, so it follows the last successful page.
		    	getCopyMessage(page + 1);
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
				getCopyMessage(1);
			}
		});
	}
	
	@Override
	protected void initAction() {
		rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override 
			public void onRefresh() { 
				getCopyMessage(1);
			}
		});
	}

	@Override
	protected void initToolbar() {
		iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_toolbar_tile.setText("参照消息");
	}
	
	private void getCopyMessage(final int page) {
		// Returns before any request when no user info exists, so no callback below runs.
		if (GlobalInfoManager.getUserInfo(CopyMessageActivity.this) == null) {
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("tuserid", GlobalInfoManager.getUserInfo(CopyMessageActivity.this).getUserid());
		requestParams.put("page", page);
		requestParams.put("pagesize", 10);
		AsyncHttpClientUtil.post(
				CopyMessageActivity.this, 
				"https://api.paintapp.example/AndroidApi/other.php?m=copysinformation", 
				requestParams, 
				new ResponseHandler(CopyMessageActivity.this, false, "") {
					@Override
					protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
						// String.valueOf turns the data value into text; only an empty result
						// counts as no data, which clears page 1 and adds an empty list without
						// advancing page.
						if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) {
							if (page == 1) {
								adapter.clear();
							}
							adapter.addAll(new ArrayList<CopyMessage>());
							rv.setRefreshing(false);
							return;
						}
						JSONArray dataArray = jsonObject.getJSONArray("data");
						// Gson maps each array element to a CopyMessage through a TypeToken, since
						// a plain List class cannot carry the element type.
						List<CopyMessage> messageList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<CopyMessage>>(){}.getType());
						if (page == 1) {
							adapter.clear();
						}
						adapter.addAll(messageList);
						CopyMessageActivity.this.page = page;
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// Later pages that fail leave the list as it is; only page 1 falls back to
						// the error view.
						if (page == 1) {
							rv.showError();
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Stops the refresh indicator after success or failure.
						rv.setRefreshing(false);
					}
		});
							
	}

}
