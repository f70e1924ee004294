/*
 * Loads the material categories from the server once during setup and feeds them to a show view, a
 * side bar and a top search, while a bottom bar gets entries picked in the show view. initAction
 * chains the views: a side-bar pick sets the name on the show view and the search, the show view's
 * picked children go to the bottom bar, and a bottom-bar click removes that value from the show
 * view. A keyword change in the search updates the show view, then moves the side bar or refreshes
 * the show view, and always pushes match counts to the side bar. A failed load shows a snackbar
 * whose action sends the request again.
 */
package com.vallenia.project.ui.intelligent;

import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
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
 * 画材搜索
 */
public class FragmentMaterial extends BaseFragment {
    private ParamsMaterialBottomBar pmbb;
    private ParamsMaterialSideBar pmsb;
    private ParamsMaterialShowView pmsv;
    private ParamsMaterialTopSearch pmts;

    @Override
    protected void initUi() {

        // The views are looked up by id from contentView; listeners in
        // initAction assume all four are present.
        pmsv = (ParamsMaterialShowView) contentView.findViewById(R.id.pmsv);
        pmsb = (ParamsMaterialSideBar) contentView.findViewById(R.id.pmsb);
        pmts = (ParamsMaterialTopSearch) contentView.findViewById(R.id.pmts);
        pmbb = (ParamsMaterialBottomBar) contentView.findViewById(R.id.pmbb);
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_intelligent_material;
    }

    @Override
    protected void initData() {

        getParams();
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
            public void ItemSelect(List<IntelligentMaterialChild> mPeekResult) {
                pmbb.setData(mPeekResult);
            }
        });

        pmbb.setItemClickListener(new ParamsMaterialBottomBar.ItemClickListener() {
            @Override
            public void itemClick(String Value) {
                pmsv.removeParam(Value);
            }
        });

        pmts.setKeyWordChangeListener(new ParamsMaterialTopSearch.KeyWordChangeListener() {
            @Override
            public void keyChange(boolean huaMenChanged, Map<String, Integer> notifyMatchNums, String mHuaMenArry0, String huaMenName, int mHuaMenArry) {
                // When setKeyChange returns true the side bar is set to huaMenName; otherwise the
                // show view only refreshes. Match counts reach the side bar in both cases.
                if (pmsv.setKeyChange(huaMenChanged, mHuaMenArry0, huaMenName, mHuaMenArry)) {
                    pmsb.setName(huaMenName);
                } else {
                    pmsv.notifyDataSetChanged();
                }
                pmsb.setMatchNum(notifyMatchNums);
            }
        });
    }

    private void getParams() {
        // Without an activity no request is sent; each callback checks again because the fragment
        // may be detached before the reply arrives, and then no view work is done.
        if (getActivity() == null) {
            return;
        }

        // The request carries empty parameters; the query is in the URL.
        AsyncHttpClientUtil.post(getActivity(), "https://api.app.example/AndroidApi/matching.php?m=material_fication", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("正在获取画材...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) {
                    return;
                }

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (TextUtils.equals(object.getString("errorCode"), "0")) {
                        JSONArray data = object.getJSONArray("data");
                        // Gson maps the data array to IntelligentMaterial objects, each with its
                        // own child list.
                        List<IntelligentMaterial> materialLists=new Gson().fromJson(data.toString(), new TypeToken<List<IntelligentMaterial>>() {
                        }.getType());
                        // Each child gets its parent's ix, so a child handed on alone, as the show
                        // view hands picked children to the bottom bar, still carries the ix of
                        // its group.
                        for (IntelligentMaterial intelligentMaterial : materialLists) {
                            for (IntelligentMaterialChild child : intelligentMaterial.getChildlist()) {
                                child.setIx(intelligentMaterial.getIx());
                            }
                        }
                        // The same parsed list goes to the show view and to the top search; the
                        // side bar's initData takes no arguments.
                        pmsv.setData(materialLists);
                        pmsb.initData();
                        pmts.setParamsList(materialLists);
                    } else {
                        // A non-zero errorCode offers a retry. A malformed body also logs the
                        // exception and offers a retry.
                        getParamsFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getParamsFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                getParamsFailed();
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                // onFinish runs after success and after failure, so the indicator from onStart is
                // dismissed either way.
                dismissLoadingIndicator();
            }
        });
    }

    /**
     * 获取参数失败Snackbar提示
     */
    private void getParamsFailed() {
        // The snackbar is indefinite, so it stays up until its retry action is tapped, which calls
        // getParams again; each later failure shows a new snackbar on fl_content.
        final Snackbar snackbar = Snackbar.make(contentView.findViewById(R.id.fl_content), "获取画材失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParams();
            }
        });
        snackbar.show();
    }
}
