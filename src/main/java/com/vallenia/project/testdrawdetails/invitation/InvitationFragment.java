/*
 * Shows one tab of users for an item, fetched from the url argument and bound into
 * InvitationAdapter, switching between the list, an error layout and an empty layout. Its
 * arguments "url", "newsid" and "fication" come from the bundle InvitationActivity builds. The
 * first fetch runs through the recycler's loadFirst callback, and both a pull to refresh and a tap
 * on the error layout repeat the same request. Each request ends in onFinish, which clears the
 * loading indicator and the pull spinner.
 */
package com.vallenia.project.testdrawdetails.invitation;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private FrameLayout error_layout, nocontent_layout;
    private InvitationAdapter adapter;
    private String url;
    private String newsid;
    private String fication;

    @Override
    protected void initUi() {
        // getArguments() is dereferenced directly, so the fragment works only when it was created
        // with an arguments bundle.
        newsid = getArguments().getString("newsid");
        fication = getArguments().getString("fication");
        url = getArguments().getString("url");
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        error_layout = (FrameLayout) contentView.findViewById(R.id.error_layout);
        nocontent_layout = (FrameLayout) contentView.findViewById(R.id.nocontent_layout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new InvitationAdapter(getContext());
        // Passing newsid to the adapter means invites sent from rows target the same item this
        // list was fetched for.
        adapter.setData(newsid);
        rv.setAdapter(adapter);

        // Tapping the error layout retries the same request with unchanged parameters.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvitationList();
            }
        });

    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getInvitationList();
            }
        });
    }

    @Override
    protected void initAction() {
        // A refresh repeats the full fetch, and the success branch clears the adapter, so the list
        // is replaced rather than appended to.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getInvitationList();
            }
        });
    }

    /**
     * 获取邀请列表
     */
    private void getInvitationList() {
        // Only the first page of 20 is requested. There is no paging, so the list shows at most
        // what the server returns for that page.
        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", newsid);
        params.put("page", 1);
        params.put("pagesize", 20);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), url, params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // The empty layout appears only when "data" prints as an empty string. An empty
                // array prints as "[]", takes the other branch and shows an empty list. A missing
                // "data" key makes get throw a JSONException.
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) {
                    rv.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    nocontent_layout.setVisibility(View.VISIBLE);
                } else {
                    rv.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                    nocontent_layout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<InvitationBean>>() {}.getType();
                    List<InvitationBean> invitationList = gson.fromJson(jsonObject.getJSONArray("data").toString(), type);
                    // Clearing before addAll lets each successful fetch replace the previous rows.
                    adapter.clear();
                    adapter.addAll(invitationList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure, the list is hidden and the error layout is shown, which the user can
                // tap to retry.
                super.onFailure(statusCode, headers, responseString, throwable);
                rv.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
                nocontent_layout.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the indicator and the pull
                // spinner stop either way.
                super.onFinish();
                dismissLoadingIndicator();
                rv.setRefreshing(false);
            }

            @Override
            public void onStart() {
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_invitation;
    }

}
