/*
 * Browses drawings filtered by a category and by time, difficulty and step choices, loads ten per
 * page from a server, and slides the title bar away as the list scrolls. Startup first fetches the
 * filter options into the drop-down group, and when that request ends, whether it succeeded or
 * not, the first page of drawings is loaded. After that, a changed drop-down selection, a new
 * category from the category screen, or pull-to-refresh each reload page 1, and load-more appends
 * the page after the last one received. curParams and curCategory hold the current filter and are
 * read by every list request.
 */
package com.vallenia.project.ui.draw;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.DrawCategory;
import com.vallenia.project.bean.DrawParams_Array;
import com.vallenia.project.bean.DrawParams_String;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.dropdown.DropDownGroup;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawListActivity extends BaseActivity {
    private DropDownGroup ddg;
    private DrawListAdapter adapter;
    private EasyRecyclerView rv;

    /**
     * Starts empty, so no category id is sent until the category screen returns one, and the first
     * comparison in onActivityResult is against an unset id.
     */
    private DrawCategory curCategory = new DrawCategory();

    /**
     * Current time, difficulty and step selection; it starts as the group's default and is
     * replaced by a copy whenever the selection changes.
     */
    private DropDownGroup.SelectedParamsId curParams;

    /**
     * Last page index that returned rows; load-more asks for page + 1, and an empty page leaves it
     * unchanged.
     */
    private int page;

    /**
     * Request code that onActivityResult matches to recognise the category screen's result.
     */
    private final int REQUEST_CATEGORY = 100;

    //动画相关
    private LinearLayout ll_title;
    /**
     * Pixel distance the title bar travels to hide, converted from 104dp; toolbarIsHidden compares
     * the bar's translation against its negative.
     */
    private int titleBarHeight;

    private TextView tv_category;
    private ImageView iv_category;

    /**
     * Visible only while a named category is selected; onActivityResult toggles it.
     */
    private View v_title_cover;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_list;
    }

    @Override
    protected void initToolbar() {
        //don't need it
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        FrameLayout fl_title = (FrameLayout) findViewById(R.id.fl_title);

        tv_category = (TextView) findViewById(R.id.tv_category);
        iv_category = (ImageView) findViewById(R.id.iv_category);
        v_title_cover = findViewById(R.id.v_title_cover);

        ddg = (DropDownGroup) findViewById(R.id.ddg);

        if (ddg != null) {
            // getDrawList reads curParams directly, so this default has to be in place before any
            // list request is made.
            curParams = ddg.generateDefaultParams();
        }

        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new DrawListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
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
        getParamsList();
    }

    @Override
    protected void initAction() {
        ddg.setSelectChangeListener(new DropDownGroup.SelectChangeListener() {
            @Override
            public void selectChange(DropDownGroup.SelectedParamsId params) {
                // An unchanged selection returns here, so reopening the drop-down without changing
                // anything triggers no reload.
                if (curParams.isTheSame(params)) {
                    return;
                }
                // a copy: the group refills the one instance it hands over, so keeping it would make
                // every later selection look the same as the current one
                curParams = ddg.new SelectedParamsId(new ArrayList<>(params.timeId), params.difficultyId,
                        new ArrayList<>(params.stepId), null);
                // A new filter restarts from page 1, which replaces the current rows on success.
                getDrawList(1);
            }
        });

        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
            }
        });

        // Both toolbar checks compare against titleBarHeight, so it is set before the scroll
        // listener that calls them.
        titleBarHeight = DensityUtil.dp2px(this, 104);
        // The 24dp value is converted to pixels before it reaches the detector; each callback
        // moves the bar only when it sits fully at the opposite end.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(this, 24)) {
            @Override
            protected void onScrollUp() {
                if (toolbarIsShown()) {
                    hideToolbar();
                }
            }

            @Override
            protected void onScrollDown() {
                if (toolbarIsHidden()) {
                    showToolbar();
                }
            }
        });
    }

    /**
     * Exact equality: during an animation the translation lies strictly between 0 and
     * -titleBarHeight, so both checks are false and further scrolls start no second animation.
     */
    private boolean toolbarIsShown() {
        return ll_title.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return ll_title.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Animates from the current translation to the target over 200ms and does nothing when the bar
     * is already there; the list is shifted by the same value so it stays attached under the bar.
     */
    private void moveToolbar(float toTranslationY) {
        if (ll_title.getTranslationY() == toTranslationY) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(ll_title.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ll_title.setTranslationY(value);
                rv.setTranslationY(value);
                // With a content height of 1800, a topMargin of 208 and a value of -104, the
                // height becomes 104 + 1800 - 208 = 1696; the list grows by exactly the distance
                // it moves up, so its bottom stays at the content's bottom.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rv.getLayoutParams();
                // keep the list filling the content area below the moving title bar
                lp.height = (int) -value + findViewById(android.R.id.content).getHeight() - lp.topMargin;
                rv.requestLayout();
            }
        });
        animator.start();
    }

    //转移到选择分类界面
    public void click(View v) {
        // Only the select-category view id acts here; it opens the category screen for a result
        // and plays a slide transition.
        if (v.getId() == R.id.iv_select_category) {
            //选择分类的动画
            startActivityForResult(new Intent(this, DrawCategoryActivity.class), REQUEST_CATEGORY);
            overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);


        }
    }


    //选择画谱分类的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK) {
            // The category screen returns its choice as a serializable "category" extra.
            DrawCategory category = (DrawCategory) data.getSerializableExtra("category");

            // A result with the same key id as the current category counts as no change, so
            // nothing is reloaded.
            if (TextUtils.equals(curCategory.getKeyid(), category.getKeyid())) {
                return;
            }

            curCategory = category;

            // An empty key name shows the all-categories label with the cover hidden, and any
            // other name is shown with the cover visible; both branches set the same image.
            if (TextUtils.isEmpty(curCategory.getKeyname())) {
                tv_category.setText("全部分类");
                iv_category.setImageResource(R.color.color_bg);
                v_title_cover.setVisibility(View.GONE);
            } else {
                tv_category.setText(curCategory.getKeyname());
                iv_category.setImageResource(R.color.color_bg);
                v_title_cover.setVisibility(View.VISIBLE);
            }
            getDrawList(1);
        }
    }

    /**
     * 请求服务器获取画谱列表
     */
    private void getDrawList(final int index) {
        // Each filter is added only when it is set, so unset filters are left out of the request
        // rather than sent blank; with only a difficulty chosen and no category, the request
        // carries difficulty, page and pagesize.
        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(curParams.difficultyId)) {
            params.put("difficulty", curParams.difficultyId);
        }

        if (curParams.timeId.size() != 0) {
            params.put("consume", curParams.timeId);
        }

        if (curParams.stepId.size() != 0) {
            params.put("steps", curParams.stepId);
        }

        if (!TextUtils.isEmpty(curCategory.getKeyid())) {
            params.put("fication", curCategory.getKeyid());
        }

        params.put("page", index);
        params.put("pagesize", 10);

        LogUtil.d(this, "getDrawList", "params=" + params);
        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/matching.php?m=consumelist", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty-string data field means no rows: a first-page request clears the list,
                // an empty batch still goes to the adapter, and page stays unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = response.getJSONArray("data");
                List<Draw> drawList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Draw>>() {
                }.getType());

                // Clearing after parsing keeps the old rows visible until the new first page has
                // been decoded.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(drawList);
                page = index;
            }


            // This is the only override for the outcome of the request, so it stops the refresh
            // spinner after success or failure; failures are otherwise left to ResponseHandler.
            @Override
            public void onFinish() {
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * 请求服务器，获取画谱筛选参数列表
     */
    private void getParamsList() {
        // Uses a plain text handler, so this method parses the errorCode envelope itself instead
        // of going through ResponseHandler.
        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/matching.php?m=consumefication", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("参数获取中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(DrawListActivity.this, "getParamsList", "content=" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // An errorCode of "0" means data holds consume, difficulty and steps objects,
                    // each with a list; any missing key throws JSONException and ends in
                    // getParamsFailed.
                    if (TextUtils.equals(jsonObject.getString("errorCode"), "0")) {                                                             //正常
                        JSONObject dataJson = jsonObject.getJSONObject("data");

                        Gson gson = new Gson();
                        List<DrawParams_Array> timeList = gson.fromJson(dataJson.getJSONObject("consume").getJSONArray("list").toString(), new TypeToken<List<DrawParams_Array>>() {
                        }.getType());
                        List<DrawParams_String> difficultyList = gson.fromJson(dataJson.getJSONObject("difficulty").getJSONArray("list").toString(), new TypeToken<List<DrawParams_String>>() {
                        }.getType());
                        List<DrawParams_Array> stepList = gson.fromJson(dataJson.getJSONObject("steps").getJSONArray("list").toString(), new TypeToken<List<DrawParams_Array>>() {
                        }.getType());

                        // Time and step options are decoded as DrawParams_Array and difficulty as
                        // DrawParams_String, matching curParams, where difficulty is a single id
                        // and time and steps are lists.
                        ddg.setData(timeList, difficultyList, stepList);
                    } else {
                        getParamsFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getParamsFailed();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                getParamsFailed();
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and failure alike, so the first page loads with
                // whatever curParams holds even when the options failed; a retry from the snackbar
                // calls getParamsList again and so reloads page 1 once more.
                dismissLoadingIndicator();

                //获取完参数才能获取数据
                getDrawList(1);
            }
        });
    }

    private void getParamsFailed() {
        // LENGTH_INDEFINITE keeps the message up until its retry action is used or it is dismissed
        // another way; it is anchored to the list view.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.rv), "获取画谱参数失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParamsList();
            }
        });
        snackbar.show();
    }
}
