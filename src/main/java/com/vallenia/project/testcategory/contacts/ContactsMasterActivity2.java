/*
 * Activity that lists ContactsMasterBean rows fetched in one request, with pull-to-refresh and an
 * error footer. initUi sets up the list and footers, initData starts the first load and initAction
 * wires refresh. Both loads go through getMasterList, which replaces the whole list with each
 * response. The back click finishes the activity, and initToolbar leaves the base toolbar as it
 * is.
 */
package com.vallenia.project.testcategory.contacts;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.ContactsMasterBean;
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

public class ContactsMasterActivity2 extends BaseActivity {

    private EasyRecyclerView rv;
    /**
     * Created in initUi; the footers and the response handler in getMasterList all refer to it.
     */
    private ContactsMasterAdapter adapter;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new ContactsMasterAdapter(this));
        // The whole list comes in one request, so load-more has nothing to load: each load ends the
        // list, and the end shows the no-more footer.
        adapter.setMore(R.layout.loading_fragment, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore; the load-more listener is empty, so no
        // request comes from it.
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
                getMasterList();
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMasterList();
            }
        });
    }


    /**
     * Back closes the activity.
     */
    @Override
    public void backclick(View view) {
        finish();
    }

    /**
     * Leaves the base toolbar unchanged.
     */
    @Override
    protected void initToolbar() {

    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_master2;
    }




    /**
     * Posts with no parameters and the token header; the first load and every refresh call it, and
     * each response replaces the rows.
     */
    public void getMasterList() {
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.sample-host.example/AndroidApi/mtx_recommend.php?m=master_fans", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // 得到返回的数据后的操作
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    // Empty data clears the current rows; the spinner is also
                    // stopped here.
                    adapter.clear();
                    adapter.addAll(new ArrayList<ContactsMasterBean>());
                    rv.setRefreshing(false);
                    return;
                }
                // "data" must be a JSON array; anything else makes getJSONArray throw
                // JSONException.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<ContactsMasterBean> attentions = gson.fromJson(data.toString(), new TypeToken<List<ContactsMasterBean>>() {
                }.getType());
                // The rows are cleared before adding, so a refresh replaces the old rows rather
                // than appending to them.
                adapter.clear();
                adapter.addAll(attentions);
                adapter.addAll(new ArrayList<ContactsMasterBean>());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure shows the error view even if rows from an earlier load were showing.
                rv.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the spinner always stops; the empty-data
                // path also stops it itself.
                rv.setRefreshing(false);
            }
        });
    }

}
