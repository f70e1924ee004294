/*
 * Shows either the list of matched users or a "no matching user" line, depending on the list
 * passed to setData. The view starts hidden and becomes visible once a search returns a list.
 */
package com.vallenia.project.testdrawdetails.invitation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;

import java.util.List;

/**
 * 搜索结果页面
 */

public class SearchInvitationResultView extends FrameLayout {

    private Context context;
    private TextView tv_no_result;
    private RecyclerView rv;

    public SearchInvitationResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_search_invitation_view, this);
        rv = (RecyclerView) findViewById(R.id.rv);
        tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        setVisibility(GONE);
    }

    /**
     * A null list hides the whole view and returns early. An empty list shows the no-result text
     * with the key in it. A non-empty list gets a fresh adapter and a vertical layout manager on
     * every call, so results from an earlier search are replaced rather than merged.
     */
    public void setData(String id, String key, List<InvitationBean> list) {
        if (list == null) {
            setVisibility(GONE);
            return;
        } else if (list.size() == 0) {
            tv_no_result.setVisibility(VISIBLE);
            tv_no_result.setText(TextUtils.concat("没有相关用户 \"", key, "\" "));
            rv.setVisibility(GONE);
        } else if (list.size() > 0) {
            tv_no_result.setVisibility(GONE);
            rv.setVisibility(VISIBLE);
            SearchIResultAdapter adapter = new SearchIResultAdapter(context);
            adapter.addAll(id, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }
        setVisibility(VISIBLE);
    }
}
