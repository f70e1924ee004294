/*
 * Shows one paged list of friends loaded from the endpoint URL passed in the arguments, with a
 * placeholder image chosen by the flag argument. Page 1 is requested on first load, on every
 * resume, on pull-to-refresh and after returning from the account binding screen. Scrolling to the
 * end requests the page after the last one loaded. Each response either replaces the items (page
 * 1) or appends to them, or, when errorCode is "3", swaps the list for the not-bound placeholder.
 * Scroll direction is forwarded to the listener set by the hosting screen.
 */
package com.vallenia.project.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.testcategory.contacts.ContactsFriendsAdapter;
import com.vallenia.project.ui.settings.AccountBoundActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThird extends BaseFragmentWithScroll {

	/**
	 * Request code that onActivityResult matches to reload the list after the binding screen
	 * returns.
	 */
	private static final int REQUEST_ACCOUNT_BOUND = 101;

	private String url;// 地址
	private FrameLayout fl_have_not_bound;
	private ImageView iv;// 图片
	private EasyRecyclerView rv;
	private ContactsFriendsAdapter adapter;

	// 第几页
	private int page;

	@Override
	protected void initUi() {
		// 获取参数
		Bundle arguments = getArguments();
		// Defaults to 0 when absent; any value other than 1, 2 or 3 leaves the image set by the
		// layout.
		int flag = arguments.getInt("flag", 0);// 数据来源
		url = arguments.getString("url");// 地址

		// 没有绑定拿的FrameLayout
		fl_have_not_bound = (FrameLayout) contentView
				.findViewById(R.id.fl_have_not_bound);
		// 没有绑定时的占位图
		iv = (ImageView) contentView.findViewById(R.id.iv);
		rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new ContactsFriendsAdapter(getActivity());
		rv.setAdapterWithProgress(adapter);

		// 设置上拉加载更多监听
		adapter.setMore(R.layout.loadmore_rv_more,
				new RecyclerArrayAdapter.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Example: after page 2 has loaded, page is 2 and this requests page 3.
						getFriendList(page + 1);
					}
				});
		// 设置底部没有更多的布局
		adapter.setNoMore(R.layout.loadmore_rv_nomore);
		// 设置加载错误的布局
		adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.resumeMore();
					}
				});

		// 根据不同数据来源，显示不同图片
		switch (flag) {
		case 1:// qq
			iv.setImageResource(R.mipmap.ic_third_qq);
			break;
		case 2:// wx
			iv.setImageResource(R.mipmap.ic_third_weixin);
			break;
		case 3:// weibo
			iv.setImageResource(R.mipmap.ic_third_weibo);
			break;
		}
	}

	@Override
	protected void initData() {
		rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
			@Override
			public void firstUpload() {
				getFriendList(1);
			}
		});
	}

	// 当Activity从不可见状态转换到可见状态时执行，刷新
	@Override
	public void onResume() {
		super.onResume();

		// Reloads page 1 every time the fragment resumes, including the first time, so the list
		// and the page counter restart from the first page.
		getFriendList(1);
	}

	@Override
	protected void initAction() {
		rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getFriendList(1);
			}
		});

		// The detector gets a 16 dp threshold converted to pixels; up and down scrolls go to the
		// listener inherited from the base class and are dropped while it is null.
		rv.setOnScrollListener(new RecyclerViewDetector(
				DensityUtil.dp2px(getActivity(), 16)) {
			@Override
			protected void onScrollUp() {
				if (listener != null) {
					listener.scrollUp();
				}
			}

			@Override
			protected void onScrollDown() {
				if (listener != null) {
					listener.scrollDown();
				}
			}
		});
	}

	// 获取画友数据
	private void getFriendList(final int page) {
		// This method and both response callbacks stop once the fragment is detached, since
		// getActivity is then null and the views must not be touched.
		if (getActivity() == null) {
			return;
		}
		// An empty URL means no endpoint was passed in the arguments, so nothing is requested.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestParams rp = new RequestParams();
		rp.put("page", page);
		// Page size is fixed at 10; the page sent is the parameter, not the stored field.
		rp.put("pagesize", 10);
		// Called before post so that the token header is in place when this request is sent.
		AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
		AsyncHttpClientUtil.post(getActivity(), url, rp,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						if (getActivity() == null) {
							return;
						}
						LogUtil.d(getActivity(), "getFriendList",
								"content=" + content);
						try {
							JSONObject jobj = new JSONObject(content);
							// getString throws when errorCode is missing, which lands in the catch
							// below. Codes other than "0" and "3" change nothing except the
							// refresh indicator stopped in onFinish.
							String errorCode = jobj.getString("errorCode");
							if (TextUtils.equals(errorCode, "0")) {
								// Data that prints as an empty string counts as no friends. Page 1
								// clears the items; page is left as it was.
								if (TextUtils.isEmpty(String.valueOf(jobj
										.get("data")))) {
									// 没有数据
									if (page == 1) {
										adapter.clear();
									}
									adapter.addAll(new ArrayList());
									rv.setRefreshing(false);
								} else {
									JSONArray jsonArray = jobj
											.getJSONArray("data");
									// GSON解析JSONArray
									Gson gson = new Gson();
									List<Friend> data = gson.fromJson(
											jsonArray.toString(),
											new TypeToken<List<Friend>>() {
											}.getType());

									// 如果刷新，重置RV
									if (page == 1) {
										adapter.clear();
									}

									adapter.addAll(data);
									adapter.notifyDataSetChanged();
									// Stored only after the items are added, so load-more
									// continues from this page.
									FragmentThird.this.page = page;
									// Hides the not-bound placeholder in case an earlier response
									// showed it.
									fl_have_not_bound.setVisibility(View.GONE);
									rv.setVisibility(View.VISIBLE);
								}
							} else if (TextUtils.equals(errorCode, "3")) {
								// 账号没绑定
								haveNotBound();
							}
						} catch (JSONException e) {
							// Unparseable responses are printed and shown as an error, like a
							// failed request.
							e.printStackTrace();
							// Only a first-page error replaces the list with the error view; later
							// pages keep the items already shown.
							if (page == 1) {
								rv.showError();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error) {
						if (getActivity() == null) {
							return;
						}
						if (page == 1) {
							rv.showError();
						}
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the pull-to-refresh spinner
						// stops in every case.
						rv.setRefreshing(false);
					}
				});
	}

	/**
	 * Swaps the list for the not-bound placeholder and makes the image open the binding screen for
	 * a result.
	 */
	private void haveNotBound() {
		fl_have_not_bound.setVisibility(View.VISIBLE);
		rv.setVisibility(View.GONE);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AccountBoundActivity.class);
				startActivityForResult(intent, REQUEST_ACCOUNT_BOUND);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads page 1 whatever resultCode the binding screen returned.
		if (requestCode == REQUEST_ACCOUNT_BOUND) {
			getFriendList(1);
		}
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_friend_third;
	}
}
