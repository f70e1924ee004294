/*
 * Shows one highlight collection, identified by the "id" extra, as a paged, pull-to-refresh list
 * of drawings below a header with its cover, name and item count, and offers a share action in the
 * toolbar. Launching without an id closes the screen at once. Every page comes from getDrawList:
 * the first load and a pull refresh ask for page 1, load-more asks for page + 1, and page only
 * advances when a non-empty page is added. The first page can also fill in the cover and count and
 * rebuild the header, because the header reads those fields when its view is created.
 */
package com.vallenia.project.ui.highlight;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.test.HighLightDrawListAdapter;
import com.vallenia.project.test.ShareHighLightDialog;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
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

public class HighLightDrawListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private HighLightDrawListAdapter adapter;

    /**
     * Number of the last non-empty page added to the adapter; an empty or failed page leaves it
     * unchanged.
     */
    private int page;
    private String id;
    /**
     * Total item count from the server; it starts empty, so the first page with items always
     * fetches it.
     */
    private String count = "";
    private String name;
    /**
     * Cover image URL; it starts as the intent's value and may be replaced by the first drawing on
     * page 1.
     */
    private String thumb;
    private int titleBarHeight;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new HighLightDrawListAdapter(this));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Because page only moves on success, a failed or empty load is retried with the
                // same page number.
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error footer hands control back to the adapter's load-more.
                adapter.resumeMore();
            }
        });

        // The header may be built before name, thumb and count are known; the page-1 result calls
        // setHeader again when the cover or count was missing.
        setHeader();
    }

    private void setHeader() {
        // Existing headers are removed first, so calling this again replaces the header instead of
        // stacking a second one.
        adapter.removeAllHeader();
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                // The fields are read when the view is created, not in onBindView, so later
                // changes only appear after setHeader rebuilds the header.
                View inflate = getLayoutInflater().inflate(R.layout.activity_highlight_draw_list_header, null);
                ImageView iv = (ImageView) inflate.findViewById(R.id.iv);
                TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
                TextView tv_count = (TextView) inflate.findViewById(R.id.tv_count);

                ImageLoadUtil.setImageWithWhiteBg(thumb, iv);
                tv_title.setText(name);
                // count is empty until page 1 supplies it, so the label shows no number until
                // then.
                tv_count.setText("共" + count + "篇");
                return inflate;
            }

            @Override
            public void onBindView(View headerView) {
            }
        });
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");

        // Without an id nothing can be fetched, so the screen closes before the SDK setup and the
        // first load.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        ShareSDK.initSDK(this);
        name = getIntent().getStringExtra("name");
        thumb = getIntent().getStringExtra("thumb");

        tv_toolbar_tile.setText("集锦");
        // The initial page-1 request is started through this callback.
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
                // A refresh reloads page 1, and a successful page-1 result clears the adapter
                // before adding rows.
                getDrawList(1);
            }
        });
        //toolbar处理
        titleBarHeight = DensityUtil.dp2px(this, 56);
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(this, 24)) {

            @Override
            protected void onScrollUp() {
            }

            @Override
            protected void onScrollDown() {
            }
        });
    }

    private boolean toolbarIsShown() {
        return appBarLayout.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return appBarLayout.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    private void moveToolbar(float toTranslationY) {
        if (appBarLayout.getTranslationY() == toTranslationY)
            return;

        ValueAnimator toolbarAnimator = ValueAnimator.ofFloat(appBarLayout.getTranslationY(), toTranslationY).setDuration(200);
        toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                appBarLayout.setTranslationY(value);
                rv.setTranslationY(value);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rv.getLayoutParams();
                lp.height = (int) -value + findViewById(android.R.id.content).getHeight() - lp.topMargin;
                rv.requestLayout();
            }
        });
        toolbarAnimator.start();
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_more_share);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the id, cover and name as they are at tap time, so a cover taken from the
                // first page is the one shared.
                ShareHighLightDialog.shareContent(HighLightDrawListActivity.this, id, thumb, name);
            }
        });
    }

    private void getDrawList(final int index) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.sample.example/AndroidApi/favorites.php?m=highlights_count_list",
                params, new ResponseHandler(HighLightDrawListActivity.this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                JSONObject data = jsonObject.getJSONObject("data");
                // A "list" value whose text is empty means no items; if the key is absent, get
                // throws JSONException instead.
                if (TextUtils.isEmpty(String.valueOf(data.get("list")))) {
                    // On page 1 the old rows are cleared, so a refresh that finds nothing leaves
                    // the list empty; page is not updated here.
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                    rv.setRefreshing(false);
                    return;
                }

                JSONArray dataArr = data.getJSONArray("list");

                List<Draw> draws = new Gson().fromJson(dataArr.toString(), new TypeToken<List<Draw>>() {
                }.getType());
                if (index == 1) {           //没有封面时取第一张作为封面 以及获取总数
                    adapter.clear();
                    // Because count starts empty, the first page with items always takes this
                    // branch, and thumb is then replaced by the first drawing's thumb even when
                    // the intent supplied one; once count holds a value such as "12" and thumb is
                    // set, later refreshes skip it.
                    if ((TextUtils.isEmpty(thumb) && draws.size() > 0)
                            || (TextUtils.isEmpty(count) && draws.size() > 0)) {
                        count = data.getString("number");
                        thumb = draws.get(0).getThumb();
                        setHeader();
                    }
                }
                adapter.addAll(draws);
                // page advances only here, after the rows have been added.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the list with the error view.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stopping the spinner here covers both success and failure; the empty-list branch
                // also stops it earlier.
                rv.setRefreshing(false);
            }
        });
    }
}
