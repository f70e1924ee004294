/*
 * Shows the goods the user viewed in the mall, three to a row through ShopTrackAdapter, fetched
 * from NetWorkUtil.GOOD_SCAN_LIST. It uses its own AsyncHttpClient instead of the app's helpers,
 * sending the user id in a "uid" header and parsing the text answer itself: errorCode "000000"
 * means success, goodsList holds the items and errorMsg the reason for a failure. The first load,
 * refresh and load more all call getTrackList; page 1 replaces the rows and later pages append.
 * The timestamp from each answer goes into the next request. showClearShopDialog is public for the
 * hosting screen and only empties the rows on screen.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.ShopTrackBean;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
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

/**
 * 商城的足迹页面：浏览过的商品（与ui.my.GoodScanActivity同一接口），三列显示
 */
public class ShopTrackFragment extends BaseFragment {
    private EasyRecyclerView rv;
    private ShopTrackAdapter adapter;
    /**
     * The last page that arrived; load more asks for page + 1, and a failure leaves it unchanged.
     */
    private int page;
    /**
     * 接口每次返回的时间戳，下一次请求带上它，使翻页停在同一批数据上
     */
    private String timestamp;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_shop_track;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        // Three columns; example: with 7 goods the footer sits at position 7 and takes all three.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 加载更多的footer占满一行
                return position == adapter.getCount() ? 3 : 1;
            }
        });
        rv.setLayoutManager(manager);
        rv.setAdapterWithProgress(adapter = new ShopTrackAdapter(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTrackList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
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
                getTrackList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTrackList(1);
            }
        });
    }

    private void getTrackList(final int index) {
        // The answer handler also checks for a detached fragment, since the response can come back
        // after the user leaves.
        if (getActivity() == null || GlobalInfoManager.getUserInfo(getActivity()) == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // Sent as a fixed "1" with every request.
        params.put("state", "1");
        params.put("page", index);
        // Only the very first request goes without it; it is never reset, so a refresh also sends
        // the last value received.
        if (!TextUtils.isEmpty(timestamp)) {
            params.put("timestamp", timestamp);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // This endpoint reads the user from the header, not from the form fields.
        client.addHeader("uid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
        client.post(NetWorkUtil.GOOD_SCAN_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // An empty answer adds nothing; onFinish still stops the spinner.
                if (getActivity() == null || TextUtils.isEmpty(response)) {
                    return;
                }
                LogUtil.d(getActivity(), "onSuccess", response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Read before the error check so even a failed answer updates it; a missing
                    // key keeps the old value.
                    timestamp = json.optString("timestamp", timestamp);
                    // getString throws when the key is missing, which lands in the catch below.
                    String errorCode = json.getString("errorCode");
                    if (TextUtils.equals(errorCode, "000000")) {
                        JSONArray goodsList = json.getJSONArray("goodsList");
                        List<ShopTrackBean> list = new Gson().fromJson(goodsList.toString(), new TypeToken<List<ShopTrackBean>>() {
                        }.getType());
                        // Only page 1 clears, and only after parsing, so a bad answer keeps the
                        // current rows.
                        if (index == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        page = index;
                    } else {
                        // The server's reason is shown for any page; the error view only covers an
                        // empty first load.
                        showShortToast(json.optString("errorMsg"));
                        if (index == 1) {
                            rv.showError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (index == 1) {
                        rv.showError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // A failed later page leaves the rows in place.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                // Stops the spinner after success or failure alike.
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * 清空商城足迹。代码里没有清除商城足迹的接口，只清空当前显示的列表
     */
    public void showClearShopDialog() {
        final MaterialDialog dialog = new MaterialDialog(getContext());

        dialog.setTitle("清空商城足迹").setMessage("确定清空吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing is sent to the server, so a later refresh or load fetches the list
                // again.
                adapter.clear();
            }
        });

        dialog.show();
    }
}
