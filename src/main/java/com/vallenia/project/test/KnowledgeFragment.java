/*
 * Loads material categories from the server and shows them in a KnowledgeAdapter list that scrolls
 * together with a collapsible header. initUi finds the views, starts the request through getParams
 * and builds the list. It shares list_material with the adapter by reference, so the success
 * callback only has to refill that list and notify. Opening a category scrolls its row to the top
 * of the list. A failed request swaps in an error layout, and tapping it repeats the request.
 */
package com.vallenia.project.test;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.widget.support.APHeaderView;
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

public class KnowledgeFragment extends BaseFragment {
    private APHeaderView mHeaderView;
    private RecyclerView mRv;
    private KnowledgeAdapter adapter;
    private FrameLayout error_layout;
    private List<IntelligentMaterial> list_material;
    /**
     * Both constructors create the list up front, because the adapter keeps this exact instance.
     */
    public KnowledgeFragment() {
        list_material = new ArrayList<>();
    }
    public KnowledgeFragment(APHeaderView mHeaderView) {
        this.mHeaderView = mHeaderView;
        list_material = new ArrayList<>();
    }
    /**
     * Nothing happens here; loading starts in initUi instead.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initUi() {
        mRv = (RecyclerView) contentView.findViewById(R.id.home_recyclerView);
        error_layout = (FrameLayout) contentView.findViewById(R.id.error_layout);
        // Starts the category request; the results are written into list_material in its success
        // callback.
        getParams();
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false){
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int consumed = super.scrollVerticallyBy(dy, recycler, state);
                if (dy < 0 && consumed != dy && mHeaderView != null) {  //列表已到顶，把剩余的下拉距离交给头部
                    // Same hand-off as in the other list: upward distance the list could not use
                    // goes to the header, bounded between minus its scroll range and 0.
                    APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null)
                        consumed += behavior.scroll((CoordinatorLayout) mHeaderView.getParent(), mHeaderView,
                                dy - consumed, -mHeaderView.getScrollRange(), 0);
                }
                return consumed;
            }
        };

        mRv.setLayoutManager(lm);
        adapter = new KnowledgeAdapter(getContext());
        // The adapter receives this same list instance, not a copy.
        adapter.KnowledgeAdapterList(list_material);
        mRv.setAdapter(adapter);
        mRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the list is idle, the header behavior checks its snap position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHeaderView != null) {
                    APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null) {
                        behavior.checkSnap((CoordinatorLayout) mHeaderView.getParent(), mHeaderView);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new KnowledgeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, final int position) {
                // Offset 0 puts the opened row's top at the top of the list, so its expanded grid
                // shows below it.
                lm.scrollToPositionWithOffset(position, 0);

            }
        });
    }

    @Override
    protected void initAction() {
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout repeats the same request.
                getParams();
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_knowledge;
    }

    private void getParams() {
        RequestParams params = new RequestParams();
        // The request has no parameters; TextHttpResponseHandler hands over the raw body, which is
        // parsed as JSON here.
        AsyncHttpClientUtil.post(getContext(), "https://api.paintapp.example/AndroidApi/mtx_material.php?m=material_fication", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The list is shown before errorCode is checked, so a non-"0" errorCode leaves the
                // previous rows on screen.
                mRv.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(responseString);
                    // errorCode is compared as the string "0".
                    if (TextUtils.equals(object.getString("errorCode"), "0")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        Gson gson = new Gson();
                        List<IntelligentMaterial> list = gson.fromJson(jsonArray.toString(),new TypeToken<List<IntelligentMaterial>>(){}.getType());
                        // Each child is given its parent category's ix, so a child item carries
                        // its category's ix.
                        for (IntelligentMaterial ix : list) {
                            List<IntelligentMaterialChild> listChild = ix.getChildlist();
                            for (IntelligentMaterialChild iy : listChild) {
                                iy.setIx(ix.getIx());
                            }
                        }
                        // The shared list is cleared and refilled instead of being replaced, so
                        // the adapter's reference stays valid.
                        list_material.clear();
                        list_material.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the list stays visible with its old rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The callback can run after the fragment is detached; then getActivity is null
                // and the views are left alone.
                if (getActivity() == null) {
                    return;
                }
                mRv.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
