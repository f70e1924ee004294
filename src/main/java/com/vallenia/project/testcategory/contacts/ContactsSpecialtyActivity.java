/*
 * Shows a paged list of FriendSpecialtyBean entries for the category passed in the "name" extra,
 * which is also the toolbar title. initUi builds the list and its load-more, no-more and error
 * footers. initData asks for the first page and fetches auth data, and initAction wires
 * pull-to-refresh; the first load, refresh and load-more all go through getFriendList. When the
 * adapter reports a chat tap from an unverified user, an auth dialog starts verification. A
 * successful return for REQUEST_CODE_AUTH refreshes the stored user info.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testauth.ContactsSpecialtyAdapter;
import com.vallenia.project.testauth.FriendSpecialtyBean;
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

public class ContactsSpecialtyActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private ContactsSpecialtyAdapter adapter;
    /**
     * Serves both as the title and as the "fication" filter on every list request.
     */
    private String name;
    /**
     * Last page that returned data; it starts at 0 and is set only on a non-empty response, so
     * load-more asks for page + 1.
     */
    private int page;
    /**
     * Passed to the auth dialog and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    private AuthDialogUtils authDialog;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_specialty;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        name = getIntent().getStringExtra("name");
        tv_toolbar_tile.setText(name);

        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        authDialog = new AuthDialogUtils(ContactsSpecialtyActivity.this);

        // Shows a progress view until the first data or error arrives.
        rv.setAdapterWithProgress(adapter = new ContactsSpecialtyAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that returned data.
                getFriendList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error footer retries the load-more that failed.
                        adapter.resumeMore();
                    }
                });
        adapter.setOnSellClickListener(new ContactsSpecialtyAdapter.OnSellClickListener() {
            @Override
            public void sellValue() {
                // Called by the adapter through sellValue; the prompt tells the user to get
                // verified before chatting and starts verification under REQUEST_CODE_AUTH.
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getFriendList(1);
            }
        });
        // Auth data is fetched alongside the first page so the dialog has it ready when a chat tap
        // happens.
        authDialog.getAuthData();
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page 1, which clears the list before adding the results.
                getFriendList(1);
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
    }

    /**
     * Posts the category, page p and a fixed page size of 10 with the token header. Page 1 clears
     * the adapter before adding, so a refresh replaces the list; later pages append and move page
     * to p. Example: after page 2 has loaded, load-more asks for 3; if page 3 comes back empty,
     * page stays 2.
     */
    private void getFriendList(final int p) {
        RequestParams params = new RequestParams();
        params.put("fication", name);
        params.put("page", p);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.app-server.example/AndroidApi/friends.php?m=city", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject o) throws JSONException {
                // An empty "data" string means no results. addAll is still called with an empty
                // list, and page is left unchanged.
                if (TextUtils.isEmpty(String.valueOf(o.get("data")))) {
                    if (p == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<FriendSpecialtyBean>());
                } else {
                    JSONArray array = o.getJSONArray("data");

                    List<FriendSpecialtyBean> list = new Gson().fromJson(array.toString(),
                            new TypeToken<List<FriendSpecialtyBean>>() {
                            }.getType());
                    if (p == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    page = p;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure replaces the list with the error view; a later failure
                // leaves the loaded rows in place.
                if (p == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner always stops.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful result from the auth request started by the dialog.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH) {
            LoginUserInfo loginUserBean = GlobalInfoManager.getUserInfo(this);
            // Skipped when no user info is stored.
            if (loginUserBean != null)
                authDialog.updateUserInfo(this, loginUserBean.getUserid());
        }
    }
}
