/*
 * Lists drawings requested with the current user's id, ten per page, so that one can be picked and
 * handed back to the activity that started the host. The first load and pull-to-refresh fetch page
 * 1 and clear the adapter, while load-more fetches page + 1. page advances only after a reply has
 * been parsed and added. No request is made when the fragment has no activity or no user info is
 * stored. Tapping an item either shows a toast or finishes the host activity with RESULT_OK and
 * the drawing's id and title.
 */
package com.vallenia.project.ui.opus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawListAdapter;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Draw;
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

public class FragmentMyDrawList extends BaseFragment {

    private EasyRecyclerView rv;
    private DrawListAdapter adapter;

    /**
     * The last page that loaded, 0 before any load. Load-more requests page + 1.
     */
    private int page;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DrawListAdapter(getActivity());

        rv.setAdapterWithProgress(adapter);

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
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
                getDrawList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
            }
        });

        // Picking a drawing returns it to whoever started the host activity.
        adapter.setDrawItemClickListener(new DrawListAdapter.DrawItemClickListener() {
            @Override
            public void itemClick(Draw draw) {
                // Only a drawing whose isexamine value is exactly "2" can be chosen. Any other
                // value, including null, shows a toast and keeps the screen open.
                if (!TextUtils.equals(draw.getIsexamine(), "2")) {
                    showShortToast("未通过审核的画谱不可关联哦~");
                } else {
                    // The host activity's own intent is reused as the result, so the drawId and
                    // drawName extras are added to it before finishing.
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("drawId", draw.getId());
                    intent.putExtra("drawName", draw.getTitle());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    private void getDrawList(final int index) {
        // A detached fragment has no activity, and without stored user info there is no userid to
        // send, so the method returns before building a request.
        if (getActivity() == null || GlobalInfoManager.getUserInfo(getActivity()) == null) return;

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
        params.put("page", index);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(getActivity(), "https://api.paintapp.example/AndroidApi/painting.php?m=painting", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // Callbacks can arrive after the fragment is detached, so returning early avoids
                // touching views that are gone.
                if (getActivity() == null) return;

                // When "data" is an empty string instead of an array, getJSONArray would throw.
                // That case adds no items (page 1 clears the list) and leaves page unchanged, so
                // the same page is asked for next time.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                    rv.setRefreshing(false);
                    return;
                }

                // A non-empty data value is read as an array, and Gson parses its text into Draw
                // objects.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<Draw> list = gson.fromJson(data.toString(), new TypeToken<List<Draw>>() {
                }.getType());

                if (index == 1) {
                    adapter.clear();
                }

                adapter.addAll(list);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // This uses the same detached guard as the success path, and it runs before the
                // superclass handling.
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, error);
                // Only a failed first page switches the whole view to the error state.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                // The refresh spinner is stopped after every request that ends while the fragment
                // is still attached.
                rv.setRefreshing(false);
            }
        });
    }
}
