/*
 * Shows a three-column grid of recommended users from the randfollow endpoint and collects the
 * ones to follow. The adapter reports each user it binds as selected through the follow listener,
 * and taps on a cell toggle that user. The listener keeps list and useridArray in step. The
 * complete button posts useridArray to the followall endpoint and closes the screen when that
 * request finishes. Only the first page is fetched; later pages get an empty batch without any
 * request.
 */
package com.vallenia.project.testpersonalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Friend;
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

/**
 * 随机推荐关注用户
 */

public class RecommendAttActivity2 extends BaseActivity {

    /**
     * Selected users in the order they were reported; a deselected user is removed from here by
     * userid.
     */
    private List<RecommendAttBean> list;
    /**
     * Page number of the last successful load. Only page 1 ever sets it, so load-more always asks
     * for page 2.
     */
    private int page;
    private RecommendAttAdapter adapter;
    /**
     * Userids taken from list, rebuilt after every selection change; this is what the complete
     * button sends.
     */
    private String[] useridArray;
    private EasyRecyclerView rv;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_recommend_att2;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        list = new ArrayList<>();
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(RecommendAttActivity2.this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position equal to getCount() spans all three columns, and every other
                // position spans one. With 6 users, positions 0 to 5 fill two rows and position 6
                // takes a whole row. adapter is read only when the layout asks for a span, which
                // happens after it is assigned below.
                return position == adapter.getCount() ? 3 : 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);
        adapter = new RecommendAttAdapter(this);
        rv.setAdapterWithProgress(adapter);


        //loadmore
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded; getFriendList decides what a page
                // past 1 does.
                getFriendList(page + 1);
            }
        });
        //nomore
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        //error
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });

        //关注用户
        adapter.setFollowListener(new RecommendAttAdapter.onFollowListener() {
            @Override
            public void onClick(boolean isFollow, String nickName, String userid, boolean isFollowFans) {
                // Deselecting removes every entry with this userid. The i-- makes up for the shift
                // after a remove: with [a, b, a], removing a at index 0 leaves b at index 0, and
                // the next pass checks it instead of skipping it.
                if (isFollow == false) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getUserid().equals(userid)) {
                            list.remove(list.get(i));
                            i--;
                        }
                    }
                } else {
                    // Selecting always appends, with no duplicate check, so a user reported twice
                    // appears twice.
                    list.add(new RecommendAttBean(nickName, userid, isFollowFans));
                }
                // The array is replaced rather than updated, so it always matches list in order
                // and size.
                useridArray = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    useridArray[j] = list.get(j).getUserid();
                }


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

    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // list is emptied before the fetch. A successful page-1 response clears the
                // adapter, whose clear also resets its reported set, so the new users are reported
                // again and list refills from them.
                list.clear();
                getFriendList(1);
            }
        });
    }


    private void getFriendList(final int page) {

        // Pages past 1 make no request. After 500 ms an empty batch is appended and the spinner
        // stops, so only the first response is ever shown.
        if (page != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }

        RequestParams param = new RequestParams();

        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        String url = "https://api.app-service.example/AndroidApi/additions.php?m=randfollow";
        // Posts an empty parameter set with the token header added just above. The page argument,
        // not the field, decides how the response is applied.
        AsyncHttpClientUtil.post(RecommendAttActivity2.this, url, param, new ResponseHandler(RecommendAttActivity2.this, false, "") {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure replaces the grid with the error view; later pages
                // return early and never reach this point.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                Object data = jsonObject.get("data");

                // An empty "data" string means no recommendations. Page 1 clears the adapter, and
                // the empty list ends loading so the empty state shows.
                if (TextUtils.isEmpty(String.valueOf(data)))

                {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList());
                    return;
                }
                // Past the empty check, data must be a JSON array, or getJSONArray throws
                // JSONException.
                JSONArray dataArray = jsonObject.getJSONArray("data");

                // Gson maps each array element to a Friend through the TypeToken's List<Friend>
                // type.
                List<Friend> friends = new Gson().fromJson(dataArray.toString(), new TypeToken<List<Friend>>() {
                }.getType());

                // Page 1 replaces what is shown; any other page would append.
                if (page == 1)

                {
                    adapter.clear();
                }

                adapter.addAll(friends);

                // Stored only after a successful parse, so a failed load leaves the next load-more
                // page unchanged.
                RecommendAttActivity2.this.page = page;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh spinner stops either
                // way.
                rv.setRefreshing(false);

            }
        });
    }

    /**
     * iv_back closes the screen; tv_complete follows the users currently in useridArray.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                attention(useridArray);
                break;
        }

    }

    /**
     * Sends the logged-in user's id and all selected ids in one request. The success and failure
     * handlers do nothing; onFinish closes the screen in both cases.
     */
    private void attention(String[] useridArray) {
        RequestParams param = new RequestParams();
        param.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        param.put("tuserall", useridArray);
        //当前登录的用户的userid
        //被关注用户的userid
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.app-service.example/AndroidApi/additions.php?m=followall", param, new ResponseHandler(this, true, "正在关注...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        });

    }

    /**
     * One selected user; userid is the key the follow listener matches on when removing.
     */
    private class RecommendAttBean {
        private String nickName;
        private String userid;
        private boolean isfollow_fans;

        public RecommendAttBean(String nickName, String userid, boolean isfollow_fans) {
            this.nickName = nickName;
            this.userid = userid;
            this.isfollow_fans = isfollow_fans;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public boolean isfollow_fans() {
            return isfollow_fans;
        }

        public void setIsfollow_fans(boolean isfollow_fans) {
            this.isfollow_fans = isfollow_fans;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
