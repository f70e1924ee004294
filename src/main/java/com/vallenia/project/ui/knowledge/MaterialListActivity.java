/*
 * Fetches the paint material categories from the server and shows each category as a tab with its
 * own page fragment. initUi creates the ViewPager adapter and binds the TabLayout to the pager.
 * initData then starts the request. The adapter must exist before a response is handled, because
 * onSuccess calls notifyDataSetChanged on it. A successful parse replaces list_material in place
 * and refreshes the tabs. Any failure shows an indefinite snackbar whose retry action runs the
 * same request again.
 */
package com.vallenia.project.ui.knowledge;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialListActivity extends BaseActivity {
    private MaterialListFragmentPagerAdapter adapter;
    /**
     * Page fragments cached by category key name. Entries are never removed, so after a reload a
     * key name seen before reuses its first fragment, along with the child list that fragment was
     * created with.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
    /**
     * Backing list for the pager; getCount, getItem and getPageTitle all read it. It is cleared
     * and refilled rather than reassigned, so the adapter always sees the current contents.
     */
    private List<IntelligentMaterial> list_material = new ArrayList<>();

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        // The assignment inside the call keeps the adapter in a field so the response handler can
        // notify it later.
        vp.setAdapter(adapter = new MaterialListFragmentPagerAdapter(getSupportFragmentManager()));
        TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {
        getMaterials();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    private void getMaterials() {
        // Posts with empty parameters. onStart shows the loading indicator and onFinish dismisses
        // it, on both the success and the failure path.
        AsyncHttpClientUtil.post(this,
                "https://api.paintshop.example/AndroidApi/matching.php?m=material_fication",
                new RequestParams(), new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadingIndicator("正在获取画材...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.d(MaterialListActivity.this, "getParams", "content=" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getString throws JSONException when errorCode is absent, which leads
                            // to the catch block below.
                            String errorCode = jsonObject.getString("errorCode");
                            // errorCode is compared as the string "0"; any other value shows the
                            // retry snackbar. A JSONException, such as a missing field, is printed
                            // and also shows the retry snackbar; the tabs stay as they were.
                            if (TextUtils.equals(errorCode, "0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Gson maps the data array to a list of categories, each carrying
                                // its key name, ix and child list.
                                List<IntelligentMaterial> list = new Gson().fromJson(
                                        jsonArray.toString(), new TypeToken<List<IntelligentMaterial>>() {
                                        }.getType());
                                // Copies each category's ix onto every one of its children, so a
                                // child passed on alone still carries its parent's ix.
                                for (IntelligentMaterial material : list) {
                                    for (IntelligentMaterialChild child : material.getChildlist()) {
                                        child.setIx(material.getIx());
                                    }
                                }
                                // Clearing before adding makes a retry or reload replace the tabs
                                // instead of appending duplicates.
                                list_material.clear();
                                list_material.addAll(list);
                                adapter.notifyDataSetChanged();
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
                        dismissLoadingIndicator();
                    }
                });
    }

    /**
     * The snackbar is anchored on the pager view and LENGTH_INDEFINITE keeps it on screen until it
     * is dismissed. Each failure creates a new one, and its retry calls getMaterials, which shows
     * the loading indicator again.
     */
    private void getParamsFailed() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.vp), "获取画材失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMaterials();
            }
        });
        snackbar.show();
    }

    class MaterialListFragmentPagerAdapter extends FragmentPagerAdapter {

        MaterialListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The key name serves as both cache key and tab title. Two categories with the same
            // key name therefore share one fragment, holding the first category's child list.
            String key = list_material.get(position).getKeyname();
            BaseFragment fragment = childFragments.get(key);
            if (fragment == null) {
                fragment = new FragmentMaterialList();
                Bundle bundle = new Bundle();
                bundle.putString("title", key);
                // The cast requires getChildlist to return a Serializable list; any other List
                // type throws ClassCastException here.
                bundle.putSerializable("childList", (Serializable) list_material.get(position).getChildlist());
                fragment.setArguments(bundle);
                childFragments.put(key, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return list_material.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_material.get(position).getKeyname();
        }
    }
}
