/*
 * Loads a two-level list of materials with one POST and links four custom views around it: a show
 * view, a side bar, a top search box and a bottom bar. initData sends the request. On success the
 * same list goes to the show view, the side bar and the search box, and any failure shows a retry
 * Snackbar that sends the request again. The listeners set in initAction keep the views in step: a
 * side-bar pick renames the show view and the search box, and a change of selection in the show
 * view is passed to the bottom bar. A bottom-bar click removes that key from the show view, and a
 * keyword change updates the show view and the side bar's match counts.
 */
package com.vallenia.project.ui.intelligent;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.widget.intelligent.material.ParamsMaterialBottomBar;
import com.vallenia.project.widget.intelligent.material.ParamsMaterialShowView;
import com.vallenia.project.widget.intelligent.material.ParamsMaterialSideBar;
import com.vallenia.project.widget.intelligent.material.ParamsMaterialTopSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途: 智能配谱主页面
 **/
public class IntelligentParamsActivity0614 extends BaseActivity {

    private ParamsMaterialShowView pmsv;
    private ParamsMaterialBottomBar pmbb;
    private ParamsMaterialSideBar pmsb;
    private ParamsMaterialTopSearch pmts;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        pmsv = (ParamsMaterialShowView) findViewById(R.id.pmsv);
        pmsb = (ParamsMaterialSideBar) findViewById(R.id.pmsb);
        pmts = (ParamsMaterialTopSearch) findViewById(R.id.pmts);
        pmbb = (ParamsMaterialBottomBar) findViewById(R.id.pmbb);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_intelligent_params;
    }

    @Override
    protected void initData() {
        getParams_2();
    }


    @Override
    protected void initAction() {
        pmsb.setParamsSelectListener(new ParamsMaterialSideBar.ParamsSelectListener() {
            @Override
            public void select(String name) {
                pmsv.changeName(name);
                pmts.setName(name);
            }
        });

        pmsv.setItemSelectListener(new ParamsMaterialShowView.ItemSelectListener() {
            @Override
            public void ItemSelect(List<IntelligentMaterialChild> selected) {
                // The bottom bar is given the whole current selection list each time, not just one
                // added item.
                pmbb.setData(selected);
            }
        });

        pmbb.setItemClickListener(new ParamsMaterialBottomBar.ItemClickListener() {
            @Override
            public void itemClick(String key) {
                pmsv.removeParam(key);
            }
        });

        pmts.setKeyWordChangeListener(new ParamsMaterialTopSearch.KeyWordChangeListener() {
            @Override
            public void keyChange(boolean empty, Map<String, Integer> nums, String keyword, String ix, int page) {
                // setKeyChange reports whether the side bar should move to the keyword's ix group;
                // when it returns false, only the show view is redrawn. In both cases the side bar
                // gets the new match counts.
                if (pmsv.setKeyChange(empty, keyword, ix, page)) {
                    pmsb.setName(ix);
                } else {
                    pmsv.notifyDataSetChanged();
                }
                pmsb.setMatchNum(nums);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_toolbar_tile.setText("智能配谱");
    }


    private void getParams_2() {
        // The request carries no parameters; the mode is set in the query string.
        AsyncHttpClientUtil.post(this, "https://api.artgallery.example/AndroidApi/matching.php?m=material_fication", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The indicator shown here is dismissed in onFinish, which follows both success
                // and failure.
                showLoadingIndicator("正在获取画材...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject result = new JSONObject(responseString);
                    // errorCode is compared as the string "0"; any other value takes the retry
                    // path, and a missing key throws and reaches the same path through the catch.
                    if (TextUtils.equals(result.getString("errorCode"), "0")) {
                        JSONArray arr_data = result.getJSONArray("data");
                        Gson gson = new Gson();
                        List<IntelligentMaterial> data = gson.fromJson(arr_data.toString(), new TypeToken<List<IntelligentMaterial>>(){}.getType());
                        //绘画形式和分类均采用二级选择，为了统一处理，一级的Ix传给二级
                        for(IntelligentMaterial material : data){
                            List<IntelligentMaterialChild> children = material.getChildlist();
                            for(IntelligentMaterialChild child : children){
                                // Done before setData so that every view receives children that
                                // already carry their parent's Ix; e.g. a parent with Ix "a" and
                                // three children leaves all three children with "a".
                                child.setIx(material.getIx());
                            }
                        }
                        pmsv.setData(data);
                        pmsb.initData();
                        pmts.setParamsList(data);
                    } else {
                        getParamsFailed();
                    }
                } catch (JSONException e) {
                    // A body that fails to parse is logged and shows the retry prompt.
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
                dismissLoadingIndicator();
            }
        });
    }

    private void getParamsFailed() {
        // LENGTH_INDEFINITE keeps the message up until it is dismissed or its action is used;
        // tapping retry calls getParams_2 again, which shows the loading indicator anew.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.fl_content), "获取画材失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getParams_2();
            }
        });
        snackbar.show();
    }
}
