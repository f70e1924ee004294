/*
 * Shows a paged list of works for the user named by the userid extra, with a release button only
 * for that user. getOpusList(index) posts the userid, the page index and a page size of 10 to the
 * painting_copys method of the painting endpoint. Page 1 clears the adapter before adding, and
 * later pages append. The page field holds the last page that parsed into a list. Page 1 comes
 * from loadFirst, pull-to-refresh and every onResume, and load-more requests page + 1.
 */
package com.vallenia.project.testpersonalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.Opus;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.opus.SendOpusActivity;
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

/**
 * Activity：作品列表
 * <p>
 * 参数：
 * userid -- 用户id
 * username -- 用户昵称
 */
public class UserOpusListActivity2 extends BaseActivity {

    private TextView tv_title;
    private TextView tv_release;
    private EasyRecyclerView rv;
    private OpusListAdapter2 adapter;
    /**
     * Last page index that parsed into a list. It starts at 0, so a load-more before any load asks
     * for page 1.
     */
    private int page;
    /**
     * The viewed user's id from the intent, sent as the userid parameter on every request.
     */
    private String userid;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_user_opus_list2;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_release = (TextView) findViewById(R.id.tv_release);
    }

    @Override
    protected void initData() {

        //获取被查看用户的userid
        userid = getIntent().getStringExtra("userid");

        // Without a userid the screen closes before the title, button or list are set up.
        if (TextUtils.isEmpty(userid)) {
            finish();
            return;
        }
        String username = getIntent().getStringExtra("username");
        tv_title.setText(TextUtils.concat(username, "的作品"));

        LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
        //只有本人可以发布
        if (info == null) {
            tv_release.setVisibility(View.GONE);
        } else {
            // Release is shown only when the cached user is the viewed user; with no cached user
            // it stays hidden.
            if (TextUtils.equals(info.getUserid(), userid)) {
                tv_release.setVisibility(View.VISIBLE);
            } else {
                tv_release.setVisibility(View.GONE);
            }
        }


        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created here, before loadFirst, and is given the viewed userid.
        rv.setAdapterWithProgress(adapter = new OpusListAdapter2(this, userid));

        //加载more
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last successful one; for example, after page 1 has
                // loaded this asks for page 2.
                getOpusList(page + 1);
            }
        });

        //无更多数据时
        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        //点击错误，重新加载
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the error footer resumes load-more through the adapter.
                adapter.resumeMore();
            }
        });

        // The first-page request is registered after the adapter and footers are configured.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getOpusList(1);
            }
        });

    }

    @Override
    protected void initAction() {
        //下拉刷新，重新加载第一页
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpusList(1);
            }
        });

    }

    /**
     * Unlike the drawing list, this request neither checks userid for emptiness nor adds a token
     * header.
     */
    private void getOpusList(final int index) {
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("page", index);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.shop.example/AndroidApi/painting.php?m=painting_copys", params, new ResponseHandler(this, false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject object) throws JSONException {

                // data is first taken as an Object, and its string form decides whether there are
                // any items.
                Object opus = object.get("data");
                //没有数据
                if (TextUtils.isEmpty(String.valueOf(opus))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    // The empty result is still handed to addAll, and page 1 clears the old items
                    // first, so a refresh that returns nothing shows an empty list.
                    adapter.addAll(new ArrayList<Opus>());
                    rv.setRefreshing(false);
                    return;
                }
                //解析列表
                JSONArray opusData = object.getJSONArray("data");
                //通过Gson解析
                List<Opus> opusList = new Gson().fromJson(opusData.toString(), new TypeToken<List<Opus>>() {
                }.getType());
                //首次刷新，清空原数据
                if (index == 1) {
                    adapter.clear();
                }
                //添加数据到适配器
                adapter.addAll(opusList);
                // A full refresh is signalled after the items are added.
                adapter.notifyDataSetChanged();
                //更新页码
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a failed page 1 replaces the list with the error view. A failed later page
                // keeps what is already shown.
                super.onFailure(statusCode, headers, responseString, throwable);
                //第一个请求失败页显示ErrorView
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish clears the refresh spinner for success and failure alike.
                rv.setRefreshing(false);
            }
        });
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_release:
                Intent sendOpus = new Intent(this, SendOpusActivity.class);
                // SendOpusActivity is given the page to open through the "url" extra.
                sendOpus.putExtra("url", "http://test-mall.shop.example/copys_add_choice");
                startActivity(sendOpus);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads page 1, replacing whatever pages were loaded before.
        getOpusList(1);
    }

}
