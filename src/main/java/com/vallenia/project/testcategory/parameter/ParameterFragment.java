/*
 * Shows a paged list of Draw items filtered by category, time, difficulty and step, with a popup
 * list for picking each filter. At start it requests the filter options and the categories into
 * field lists that the popup adapter reads, then requests page 1 of the draw list. Picking an
 * option updates the matching label, maps all labels back to ids through getParamsId into
 * paramsId, makes that the current filter set curParams, and reloads from page 1. Scrolling to the
 * end loads page + 1 with the same filters, and the three boolean flags let a 不限 pick drop one
 * parameter for exactly one request.
 */
package com.vallenia.project.testcategory.parameter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.DrawCategory;
import com.vallenia.project.bean.DrawParams_Array;
import com.vallenia.project.bean.DrawParams_String;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built once in initPopView and shown from onClick; its content view holds paramenterRv.
     */
    private PopWindow.Builder popWindows;

    /**
     * One popup adapter is reused for all four filter kinds; onClick switches its data and tag
     * before each show.
     */
    private PopupWindowAdapter adapter;

    /**
     * These lists are filled in place by the network callbacks, so the references handed to the
     * popup adapter stay valid; they are empty until those responses arrive.
     */
    private List<DrawCategory> categoryList = new ArrayList<>();
    /**
     * timesList and stepsList map an option name to a list of ids; getParamsList appends a 不限
     * entry with no ids at the end of each.
     */
    private List<DrawParams_Array> timesList = new ArrayList<>();
    private List<DrawParams_String> difficultiesList = new ArrayList<>();
    private List<DrawParams_Array> stepsList = new ArrayList<>();
    private TextView categoryTv, timeTv, easyTv, stepTv;
    private RecyclerView paramenterRv;
    private EasyRecyclerView rv;
    private ParameterAdapter drawListAdapter;
    /**
     * Category key of the selected category; null or empty means no fication parameter is sent.
     */
    private String keyid;
    /**
     * Last page whose response carried a data array; load-more asks for page + 1, so a page that
     * returned no data is requested again on the next load-more.
     */
    private int page;
    /**
     * Filters read by getDrawList; it starts as an empty instance from initView and, after the
     * first pick, is the same object as paramsId, so later getParamsId calls change it directly.
     */
    private SelectedParamsId curParams;
    private SelectedParamsId paramsId = new SelectedParamsId();
    /**
     * When one of these is false, the next getDrawList omits that parameter and sets the flag back
     * to true, so the skip lasts for one request only.
     */
    private boolean timeFlag = true, easyFlag = true, stepFlag = true;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_parameter;
    }

    @Override
    protected void initUi() {
        // Both option requests run asynchronously and only fill the lists; the first draw request
        // does not depend on them because curParams starts empty.
        getParamsList();
        getCategoryList();
        // initView must run before getDrawList, because getDrawList reads curParams, which
        // initView creates.
        initView();
        // The response handler of this request uses drawListAdapter, which is assigned just below
        // after the request has been started.
        getDrawList(1);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapterWithProgress((drawListAdapter = new ParameterAdapter(getContext())));
        drawListAdapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the last page that returned data, with whatever filters curParams holds
                // now.
                getDrawList(page + 1);//加载下一页数据
            }
        });
        drawListAdapter.setNoMore(R.layout.loadmore_rv_nomore);
        drawListAdapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawListAdapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    public void onClick(View view) {
        // Each case loads the matching list with tag 1 to 4 into the shared adapter, then
        // re-attaches it so the RecyclerView rebinds with the new tag and item count before the
        // popup shows.
        switch (view.getId()) {
            case R.id.fl_category:
                adapter.setCategoryData(categoryList, 1);
                paramenterRv.setAdapter(adapter);
                popWindows.show();
                break;
            case R.id.fl_time:
                adapter.setTimesData(timesList, 2);
                paramenterRv.setAdapter(adapter);
                popWindows.show();
                break;
            case R.id.fl_easy:
                adapter.setDifficultiesData(difficultiesList, 3);
                paramenterRv.setAdapter(adapter);
                popWindows.show();
                break;
            case R.id.fl_step:
                adapter.setStepsData(stepsList, 4);
                paramenterRv.setAdapter(adapter);
                popWindows.show();
                break;
        }
    }

    /**
     * Rebuilds paramsId from the text shown on the time, step and difficulty labels by finding the
     * option whose name equals that text. A label still showing its default text (耗时, 步骤, 难度)
     * means no filter: an empty id list or an empty difficultyId. For example, if the time label
     * reads a name whose entry has ids [2, 5], timeId becomes [2, 5].
     */
    private void getParamsId() {
        String text = timeTv.getText().toString();
        paramsId.timeId.clear();
        if (!TextUtils.equals(text, "耗时")) {
            for (DrawParams_Array array : timesList) {
                if (TextUtils.equals(array.getName(), text)) {
                    paramsId.timeId.addAll(array.getId());
                    // Names are matched exactly and only the first match is used; if nothing
                    // matches, for example before the options have loaded, timeId stays empty.
                    break;
                }
            }
        }

        text = stepTv.getText().toString();
        paramsId.stepId.clear();
        if (!TextUtils.equals(text, "步骤")) {
            for (DrawParams_Array array : stepsList) {
                if (TextUtils.equals(array.getName(), text)) {
                    paramsId.stepId.addAll(array.getId());
                    break;
                }
            }
        }

        text = easyTv.getText().toString();
        // Unlike the two id lists, difficultyId is not cleared first, so a text that matches no
        // entry leaves the previous id in place.
        if (!TextUtils.equals(text, "难度")) {
            for (DrawParams_String difficulty : difficultiesList) {
                if (TextUtils.equals(difficulty.getName(), text)) {
                    paramsId.difficultyId = difficulty.getId();
                    break;
                }
            }
        } else {
            paramsId.difficultyId = "";
        }
    }

    /**
     * Finds the four filter tabs and their labels, creates an empty curParams so the first draw
     * request carries no filters, and builds the popup before wiring clicks, since initOnClick
     * uses the adapter that initPopView creates.
     */
    private void initView() {
        FrameLayout fl_category = (FrameLayout) contentView.findViewById(R.id.fl_category);
        FrameLayout fl_time = (FrameLayout) contentView.findViewById(R.id.fl_time);
        FrameLayout fl_easy = (FrameLayout) contentView.findViewById(R.id.fl_easy);
        FrameLayout fl_step = (FrameLayout) contentView.findViewById(R.id.fl_step);
        categoryTv = (TextView) contentView.findViewById(R.id.tv_category);
        timeTv = (TextView) contentView.findViewById(R.id.tv_time);
        easyTv = (TextView) contentView.findViewById(R.id.tv_easy);
        stepTv = (TextView) contentView.findViewById(R.id.tv_step);
        curParams = new SelectedParamsId();
        rv=(EasyRecyclerView) contentView.findViewById(R.id.parameter_rv);
        initPopView();
        initOnClick(fl_category, fl_time, fl_easy, fl_step);
    }

    private void initPopView() {
        // The popup's RecyclerView is looked up in this inflated view, not in contentView, even
        // though both lists use the id parameter_rv.
        View view = View.inflate(getContext(), R.layout.layout_parameter_dialog, null);
        paramenterRv = ((RecyclerView) view.findViewById(R.id.parameter_rv));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        paramenterRv.setLayoutManager(linearLayoutManager);
        adapter = new PopupWindowAdapter(getContext());
        popWindows = new PopWindow.Builder(getActivity());
        // PopUp style with one item action labelled 选项 and the option list as its content view.
        popWindows.setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(view);
    }

    private void initOnClick(FrameLayout fl_category, FrameLayout fl_time, FrameLayout fl_easy, FrameLayout fl_step) {
        fl_category.setOnClickListener(this);
        fl_time.setOnClickListener(this);
        fl_easy.setOnClickListener(this);
        fl_step.setOnClickListener(this);
        // Receives picks from the popup; tag tells which filter was picked (1 category, 2 time, 3
        // difficulty, 4 step) and keyid is only filled for categories.
        adapter.setPopItemListener(new PopupWindowAdapter.PopItemListener() {
            @Override
            public void onClick(String keyid, String content, int tag) {
                popWindows.dismiss();
                // content is the option's shown name, so this matches the 不限 entries that
                // getParamsList appends.
                if (!content.equals("不限")) {
                    // Each case sets the label first because getParamsId reads the labels; all
                    // three id groups are rebuilt, not just the picked one, so earlier picks carry
                    // into the new page-1 request.
                    switch (tag) {
                        case 1:
                            ParameterFragment.this.keyid = keyid;
                            categoryTv.setText(content);
                            getParamsId();
                            curParams = paramsId;
                            getDrawList(1);
                            break;
                        case 2:
                            timeTv.setText(content);
                            getParamsId();
                            curParams = paramsId;
                            getDrawList(1);
                            break;
                        case 3:
                            easyTv.setText(content);
                            getParamsId();
                            curParams = paramsId;
                            getDrawList(1);
                            break;
                        case 4:
                            stepTv.setText(content);
                            getParamsId();
                            curParams = paramsId;
                            getDrawList(1);
                            break;
                    }
                } else {
                    // "不限" resets the label and skips that filter for the next request
                    switch (tag) {
                        case 1:
                            categoryTv.setText("分类");
                            // A category reset does not call getParamsId, so curParams is left as
                            // it was and the other filters still apply.
                            ParameterFragment.this.keyid = null;
                            getDrawList(1);
                            break;
                        case 2:
                            timeTv.setText("耗时");
                            getParamsId();
                            curParams = paramsId;
                            timeFlag = false;
                            getDrawList(1);
                            break;
                        case 3:
                            easyTv.setText("难度");
                            getParamsId();
                            curParams = paramsId;
                            easyFlag = false;
                            getDrawList(1);
                            break;
                        case 4:
                            stepTv.setText("步骤");
                            getParamsId();
                            curParams = paramsId;
                            stepFlag = false;
                            getDrawList(1);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Loads the category options; the data array is parsed with Gson into DrawCategory objects for
     * the popup.
     */
    private void getCategoryList() {
        RequestParams requestParams = new RequestParams();

        AsyncHttpClientUtil.post(getContext(), "https://api.artgallery.example/AndroidApi/painting.php?m=label", requestParams,
                new ResponseHandler(getContext(), false, "") {//接口返回成功数据的方法
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        JSONArray data = response.getJSONArray("data");
                        // TypeToken keeps the List<DrawCategory> element type that generics erase,
                        // so Gson builds DrawCategory objects instead of maps.
                        Type type = new TypeToken<List<DrawCategory>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<DrawCategory> categoryList = gson.fromJson(data.toString(), type);
                        // Replaced in place so the list reference held by the popup adapter sees
                        // the new items.
                        ParameterFragment.this.categoryList.clear();
                        ParameterFragment.this.categoryList.addAll(categoryList);
                    }

                    @Override
                    public void onFinish() {//接口请求结束后的操作
                        super.onFinish();
                    }
                });
    }

    /**
     * Requests one page of ten Draw items with the filters from curParams and the selected
     * category; page 1 replaces the shown list and later pages append to it.
     */
    private void getDrawList(final int page) {
        RequestParams requestParams = new RequestParams();
        // A filter is only sent when it has a value: difficulty as a single string, consume and
        // steps as id lists.
        if (easyFlag) {
            if (!TextUtils.isEmpty(curParams.difficultyId)) {
                requestParams.put("difficulty", curParams.difficultyId);
            }
        } else {
            easyFlag = true;
        }
        if (timeFlag) {
            if (curParams.timeId.size() != 0) {
                requestParams.put("consume", curParams.timeId);
            }
        } else {
            timeFlag = true;
        }
        if (stepFlag) {
            if (curParams.stepId.size() != 0) {
                requestParams.put("steps", curParams.stepId);
            }
        } else {
            stepFlag = true;
        }
        // keyid is null after a category reset, so the empty check also covers that case.
        if (!TextUtils.isEmpty(keyid)) {
            requestParams.put("fication", keyid);
        }
        requestParams.put("page", page);
        requestParams.put("pagesize", 10);

        AsyncHttpClientUtil.post(getContext(), "https://api.artgallery.example/AndroidApi/matching.php?m=consumelist", requestParams,
                new ResponseHandler(getContext(), false, "") {//接口返回成功数据的方法
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        // The text of data is empty when the server sends an empty string; any
                        // other value is read as an array, so an empty array "[]" still takes this
                        // branch and advances page.
                        if (!TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                            JSONArray data = response.getJSONArray("data");
                            Type type = new TypeToken<List<Draw>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Draw> drawList = gson.fromJson(data.toString(), type);
                            // Only a first-page response clears the list, so a filter change
                            // replaces the results while load-more appends.
                            if (page == 1) {
                                drawListAdapter.clear();
                            }
                            drawListAdapter.addAll(drawList);
                            // page advances only here, after a data array was parsed, so the next
                            // load-more follows the last page that actually arrived.
                            ParameterFragment.this.page = page;
                        } else {
                            if (page == 1) {
                                drawListAdapter.clear();
                            }
                            // An empty batch is still handed to the adapter, so it receives a
                            // result for this page.
                            drawListAdapter.addAll(new ArrayList<Draw>());
                            rv.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFinish() {//接口请求结束后的操作
                        super.onFinish();
                        // onFinish runs after success or failure, so the refresh indicator is
                        // stopped either way.
                        rv.setRefreshing(false);
                    }

                });
    }

    /**
     * Loads the time, difficulty and step options in one request, read from data.consume.list,
     * data.difficulty.list and data.steps.list, and only when errorCode is the string "0"; other
     * codes leave the lists unchanged.
     */
    private void getParamsList() {
        RequestParams params = new RequestParams();

        AsyncHttpClientUtil.post(getContext(), "https://api.artgallery.example/AndroidApi/matching.php?m=consumefication", params,
                new TextHttpResponseHandler() {//接口返回状态的方法
                    @Override
                    public void onStart() {//请求开始执行的方法

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject result = new JSONObject(responseString);
                            if (TextUtils.equals(result.getString("errorCode"), "0")) {//接口返回错误码(0为正确)
                                JSONObject data = result.getJSONObject("data");
                                JSONObject consument = data.getJSONObject("consume");
                                JSONArray list = consument.getJSONArray("list");
                                Type type = new TypeToken<List<DrawParams_Array>>() {
                                }.getType();
                                Gson gson = new Gson();
                                List<DrawParams_Array> timesList = gson.fromJson(list.toString(), type);
                                JSONObject difficulty = data.getJSONObject("difficulty");
                                JSONArray difficultyList = difficulty.getJSONArray("list");
                                Type type2 = new TypeToken<List<DrawParams_String>>() {
                                }.getType();
                                List<DrawParams_String> difficultiesList = gson.fromJson(difficultyList.toString(), type2);
                                JSONObject steps = data.getJSONObject("steps");
                                JSONArray stepList = steps.getJSONArray("list");
                                Type type3 = new TypeToken<List<DrawParams_Array>>() {
                                }.getType();
                                List<DrawParams_Array> stepsList = gson.fromJson(stepList.toString(), type3);
                                // The lists are cleared and refilled only after every part has
                                // parsed, so a JSONException partway through leaves the old
                                // options untouched.
                                ParameterFragment.this.timesList.clear();
                                ParameterFragment.this.difficultiesList.clear();
                                ParameterFragment.this.stepsList.clear();
                                ParameterFragment.this.timesList.addAll(timesList);
                                // Each list ends with a 不限 entry; time and step get an empty id
                                // list, so picking it yields no ids.
                                ParameterFragment.this.timesList.add(new DrawParams_Array(new ArrayList<String>(), "不限"));
                                ParameterFragment.this.difficultiesList.addAll(difficultiesList);
                                // The difficulty 不限 id is the count taken after the server entries
                                // are added and before this one, e.g. 4 server entries give id
                                // "4".
                                ParameterFragment.this.difficultiesList.add(new DrawParams_String(String.valueOf(ParameterFragment.this.difficultiesList.size()), "不限"));
                                ParameterFragment.this.stepsList.addAll(stepsList);
                                ParameterFragment.this.stepsList.add(new DrawParams_Array(new ArrayList<String>(), "不限"));
                            }
                        } catch (JSONException e) {
                            // On a parse error the stack trace is printed and the option lists
                            // keep their earlier contents.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {//接口请求失败执行的方法

                    }

                    @Override
                    public void onFinish() {//接口请求结束后的操作
                        // Runs after success or failure, so the loading indicator is hidden even
                        // when the request fails.
                        dismissLoadingIndicator();
                    }

                });
    }
}
