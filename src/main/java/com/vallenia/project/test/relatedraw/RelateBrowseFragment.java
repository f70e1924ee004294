/*
 * A recycler list of TrackItem rows with two modes, chosen by whether the search box is empty.
 * With an empty box it loads browse history from examine_list and keeps only items whose catid is
 * "6". With text in the box it posts that text to painting_search, 10 items per page. Text
 * changes, pull-to-refresh and load-more all check etContent to decide which loader runs. Each
 * loader drops a response if the mode has changed since the request was sent. The loaders track
 * the last page they loaded in page and searchPage.
 */
package com.vallenia.project.test.relatedraw;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.MyTrack;
import com.vallenia.project.bean.TrackItem;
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

public class RelateBrowseFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private SelectRelateDrawAdapter adapter;
    private List<TrackItem> trackItemList;
    private EditText et;
    /**
     * Holds the current search text. The empty string means history mode, and every branch and
     * stale-response check compares against it.
     */
    private String etContent = "";
    /**
     * Holds the last search page that loaded successfully. Load-more asks for the page after it;
     * for example, after page 2 it requests page 3.
     */
    private int searchPage;
    /**
     * Holds the last history page that loaded. Because getTrackList answers any page above 1
     * locally, this only ever becomes 1.
     */
    private int page;

    public RelateBrowseFragment() {
        trackItemList = new ArrayList<>();
        searchPage = 0;
    }

    @Override
    protected void initUi() {
        et = (EditText) contentView.findViewById(R.id.et);
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectRelateDrawAdapter(getContext());
        rv.setAdapterWithProgress(adapter);
        // Load-more continues whichever list is showing. For a search it asks for searchPage + 1
        // with the current term; otherwise it asks for page + 1.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (TextUtils.equals(etContent, "")) {
                    getTrackList(page + 1);
                } else {
                    getContentSearch(searchPage + 1, etContent);
                }
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer resumes load-more after pauseMore, so the failed page is
        // requested again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });

        rv.requestFocus();
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new page-1 request. Responses can arrive out of order,
                // so each loader keeps a result only if the box still matches the request.
                etContent = String.valueOf(s);
                if (TextUtils.equals(etContent, "")) {
                    getTrackList(1);
                } else {
                    getContentSearch(1, etContent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts key, page and pagesize 10. When the term still matches, page 1 replaces the rows and
     * any later page is appended to them.
     */
    private void getContentSearch(final int page, final String content) {
        String url = "https://api.drawapp.example/AndroidApi/copys.php?m=painting_search";
        RequestParams requestParams = new RequestParams();
        requestParams.put("key", content);
        requestParams.put("page", page);
        requestParams.put("pagesize", 10);
        AsyncHttpClientUtil.post(getContext(), url, requestParams, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A response for a term that is no longer in the box is ignored.
                if (!TextUtils.equals(content, etContent)) {
                    return;
                }
                // The test is true only when "data" holds an empty string. A missing key makes get
                // throw JSONException, which skips both branches.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    // As in getTrackList for pages above 1, an empty batch is what this list adds
                    // to close a load that found nothing. On page 1 the rows are cleared first.
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                } else {
                    JSONArray data = response.getJSONArray("data");
                    List<TrackItem> trackItemList = new Gson().fromJson(data.toString(), new TypeToken<List<TrackItem>>() {
                    }.getType());
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(trackItemList);
                    adapter.notifyDataSetChanged();
                    // searchPage moves only on success. If a load-more fails, the next attempt
                    // asks for the same page again.
                    searchPage = page;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed search pauses the load-more footer; tapping the error footer resumes
                // it. Unlike getTrackList, a failure on page 1 does not call showError.
                adapter.pauseMore();
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_relate_browse;
    }

    @Override
    protected void initData() {
        // The first load is always of history, since etContent starts as the empty string.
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
                if (TextUtils.equals(etContent, "")) {
                    // Refresh reloads the first page of whichever list is shown.
                    getTrackList(1);
                } else {
                    getContentSearch(1, etContent);
                }
            }
        });
    }

    /**
     * History has no paging. Page 1 is fetched from the server, and any higher page is answered
     * locally with an empty batch.
     */
    private void getTrackList(final int pageIndex) {
        if (pageIndex > 1) { //没有分页。。。到第二页的时候直接给没数据就完事了
            // The empty batch is posted to the current thread's looper. It then runs after the
            // load-more callback that asked for it has returned, not inside that callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        String url = "https://api.drawapp.example/AndroidApi/other.php?m=examine_list";
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(getContext(), url, params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A history response that arrives after text was typed is ignored.
                if (!TextUtils.equals(etContent, "")) {
                    return;
                }
                // Reached only for page 1, so the empty case clears the list and stops the refresh
                // spinner.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    adapter.clear();
                    adapter.addAll(new ArrayList());
                    adapter.notifyDataSetChanged();
                    rv.setRefreshing(false);
                } else {
                    JSONArray data = response.getJSONArray("data");
                    List<MyTrack> httpList = new Gson().fromJson(data.toString(), new TypeToken<List<MyTrack>>() {
                    }.getType());
                    // The early return means pageIndex is always 1 here, so the old rows are
                    // always cleared before the new ones are added.
                    if (pageIndex == 1) {
                        adapter.clear();
                    }
                    List<TrackItem> someList = new ArrayList<>();
                    // Flattens the groups and keeps only items whose catid is "6". For example,
                    // groups holding catids {6, 3} and {6} give two rows.
                    for (MyTrack myTrack : httpList) {
                        TrackItem trackItem = new TrackItem();
                        trackItem.setAddtime(myTrack.getAddtimest());
                        List<TrackItem> items = myTrack.getList();
                        for (TrackItem item : items) {
                            if (TextUtils.equals(item.getCatid(), "6")) {
                                someList.add(item);
                            }
                        }
                    }
                    // trackItemList is emptied and refilled on each success, so it holds only the
                    // latest filtered batch.
                    trackItemList.clear();
                    for (int i = 0; i < someList.size(); i++) {
                        trackItemList.add(someList.get(i));
                    }
                    adapter.addAll(trackItemList);
                    adapter.notifyDataSetChanged();
                    page = pageIndex;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page swaps the list for the error view. Later pages are
                // answered locally and never fail.
                if (pageIndex == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs whether the request succeeded or failed, so the refresh spinner
                // stops in both cases.
                rv.setRefreshing(false);
            }
        });
    }
}
