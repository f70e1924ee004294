/*
 * Shows one folder, passed in the intent under "hg". A header shows its cover, name, owner and
 * introduction, and a paged list of its drawings follows, ten per request. initUi creates the list
 * and its footers. initData reads the folder, attaches the header and loads page 1, and initAction
 * points pull-to-refresh at page 1. getDrawList does all loading and stores the last successful
 * page for load-more. Edits leave through the header's edit button and return in onActivityResult.
 * That method updates hg and the title and introduction views that HeaderView assigned into this
 * activity's fields.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.huaga.NewOrEditHuagaActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画夹画夹详情界面
 */

public class HuagaDetailActivity2 extends BaseActivity {

    /**
     * Request code for the edit screen. onActivityResult matches it before applying the returned
     * name and introduction.
     */
    private static final int REQUEST_EDIT_TEXT = 100;
    private EasyRecyclerView rv;
    private HuagaDetailAdapter adapter;
    /**
     * Last page that loaded successfully; load-more asks for page + 1.
     */
    private int page;
    /**
     * Read from the intent in initData. getDrawList, the header, the share button and
     * onActivityResult all dereference it, so initData finishes the activity before any request
     * when it is missing.
     */
    private Huaga hg;

    /**
     * Assigned in HeaderView.onCreateView rather than initUi, so they stay null until the adapter
     * has created the header.
     */
    private TextView tv_title, tv_intro;

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_huaga_detail2;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HuagaDetailAdapter(this);
        rv.setAdapterWithProgress(adapter);
        //Adapter-加载更多
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
            }
        });
        // 加载更多到底
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        //加载更多错误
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
        hg = (Huaga) getIntent().getSerializableExtra("hg");
        if (hg == null) {
            finish();
            return;
        }

        // Headers are cleared first, so exactly one HeaderView is attached.
        adapter.removeAllHeader();
        adapter.addHeader(new HeaderView());
        // The adapter needs the folder id for removal requests and the owner id to decide which
        // rows show a delete button.
        adapter.setHuagaId(hg.getId(), hg.getUserid());
        getDrawList(1);

        //初始化ShareSDK
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page 1. On success, that rebuilds the header and
                // replaces the drawings.
                getDrawList(1);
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
        tv_toolbar_tile.setText("画夹");
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_more_share);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing only runs once a folder has been read.
                if (hg != null) {
                    ShareHuagaDialog.shareContent(HuagaDetailActivity2.this, hg);
                }
            }
        });
    }

    private void getDrawList(final int page) {
        RequestParams params = new RequestParams();
        // The id selects the folder; page and pagesize select ten of its drawings.
        params.put("id", hg.getId());
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_count_list",
                params, new ResponseHandler(this, false, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        // The drawings sit in the list field of the data object. If either key is
                        // missing, a JSONException is thrown out of this method.
                        JSONObject dataObject = response.getJSONObject("data");
                        // When list is empty, page 1 clears old items and an empty list is added.
                        // The page field stays unchanged.
                        if (TextUtils.isEmpty(dataObject.get("list") + "")) {
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(new ArrayList<Draw>());
                            rv.setRefreshing(false);
                            return;
                        }
                        JSONArray data = dataObject.getJSONArray("list");
                        Gson gson = new Gson();
                        List<Draw> draw_list = gson.fromJson(data.toString(), new TypeToken<List<Draw>>() {
                        }.getType());
                        // On page 1, the items are cleared and a fresh header is added. A refresh
                        // therefore binds hg again and shows any edits that onActivityResult
                        // stored in it.
                        if (page == 1) {
                            adapter.clear();
                            adapter.removeAllHeader();
                            adapter.addHeader(new HeaderView());
                        }
                        adapter.addAll(draw_list);
                        // The page is stored only after success, so a failed load-more asks for
                        // the same page again.
                        HuagaDetailActivity2.this.page = page;
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a failure on page 1 puts the whole list in its error state. A later
                        // page leaves the loaded drawings in place.
                        if (page == 1) {
                            rv.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the refresh spinner never stays
                        // on.
                        rv.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑画夹后更新头部的名称和简介
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_TEXT) {
            String name = data.getStringExtra("name");
            String introduce = data.getStringExtra("introduce");
            // kept in hg, which the header binds again on a refresh and the share and edit read
            hg.setName(name);
            hg.setIntroduce(introduce);
            // The header's views are updated directly, so the edit shows without reloading the
            // list.
            tv_title.setText(name);
            tv_intro.setText(introduce);
        }
    }


    /**
     * Header row for the adapter. onCreateView inflates the layout and fills the activity's
     * tv_title and tv_intro fields. onBindView writes values from hg into every view and sets up
     * the nickname and edit taps.
     */
    class HeaderView implements RecyclerArrayAdapter.ItemView {

        private RoundedImageView iv_huaga;
        private TextView tv_nickname, tv_edit;

        /**
         * Cached cover size in pixels. 0 means it has not been computed yet.
         */
        private int imageSize;
        private String image_url_suffix;

        @Override
        public View onCreateView(ViewGroup parent) {
            View root = LayoutInflater.from(HuagaDetailActivity2.this).inflate(R.layout.
                    activity_huaga_detail2_header, null);
            iv_huaga = (RoundedImageView) root.findViewById(R.id.iv_huaga);
            tv_title = (TextView) root.findViewById(R.id.tv_title);
            tv_intro = (TextView) root.findViewById(R.id.tv_intro);
            tv_nickname = (TextView) root.findViewById(R.id.tv_nickname);
            tv_edit = (TextView) root.findViewById(R.id.tv_edit);
            return root;
        }

        private int getImageSize() {
            if (imageSize == 0) {
                // 48 * 2 = 96 dp, converted to pixels for this screen. It is computed only on the
                // first call.
                imageSize = DensityUtil.dp2px(HuagaDetailActivity2.this, 48 * 2);
            }
            return imageSize;
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                // Built once and then reused. The size appears twice: before "h_" and before
                // "w.png". For example, if getImageSize returns 288, the suffix ends in
                // "288h_288w.png" after the fixed prefix.
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_",
                        String.valueOf(getImageSize()), "w.png").toString();
            }
            return image_url_suffix;
        }

        @Override
        public void onBindView(View headerView) {
            //加载头部数据
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb(), getImageSuffix()).toString(), iv_huaga);
            tv_title.setText(hg.getName());
            tv_nickname.setText(hg.getNickname());
            tv_intro.setText(hg.getIntroduce());
            //点击昵称可以进入详情界面
            tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HuagaDetailActivity2.this, UserDetailActivity.class);
                    // Opens the owner's profile using the folder's user id.
                    intent.putExtra("id", hg.getUserid());
                    startActivity(intent);
                }
            });
            tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HuagaDetailActivity2.this, NewOrEditHuagaActivity.class);
                    intent.putExtra("id", hg.getId());
                    intent.putExtra("name", hg.getName());
                    intent.putExtra("intro", hg.getIntroduce());
                    // Started for a result, so onActivityResult receives the edited name and
                    // introduction under REQUEST_EDIT_TEXT.
                    startActivityForResult(intent, REQUEST_EDIT_TEXT);
                }
            });
//非自己的画夹都不可以进行编辑修改
            LoginUserInfo info = GlobalInfoManager.getUserInfo(HuagaDetailActivity2.this);
            // With no logged-in user, tv_edit keeps the visibility set by the layout. Otherwise it
            // shows only when the user id equals the folder owner; TextUtils.equals treats two
            // nulls as equal.
            if (info != null) {
                if (TextUtils.equals(info.getUserid(), hg.getUserid())) {
                    tv_edit.setVisibility(View.VISIBLE);
                } else {
                    tv_edit.setVisibility(View.GONE);
                }
            }

        }
    }

}
