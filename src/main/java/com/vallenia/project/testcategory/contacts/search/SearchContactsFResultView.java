/*
 * Result panel for the user search; it is hidden after inflation, and setData decides what it
 * shows. A null list hides the whole panel. An empty list shows a no-users message that quotes the
 * key, and a non-empty list gets a new SearchCFResultAdapter with a vertical LinearLayoutManager
 * on every call.
 */
package com.vallenia.project.testcategory.contacts.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.SearchResultUser;

import java.util.List;

public class SearchContactsFResultView extends FrameLayout {
    private TextView tv_no_result;
    private RecyclerView rv;
    private Context context;

    public SearchContactsFResultView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_search_contactsf_view, this);
        this.rv = (RecyclerView) findViewById(R.id.rv);
        this.tv_no_result = (TextView) findViewById(R.id.tv_no_result);
        // Starts hidden so that nothing shows until a search reply arrives.
        this.setVisibility(GONE);
    }

    public void setData(String key, List<SearchResultUser> list) {
        // Null means the reply had no user list, so the panel is hidden.
        if(list==null){
            setVisibility(GONE);
            return;
        }
        if (list.size() == 0) {
            tv_no_result.setVisibility(VISIBLE);
            // The message quotes the searched key and replaces the list.
            tv_no_result.setText(TextUtils.concat("没有相关用户 \"", key, "\" "));
            rv.setVisibility(GONE);
        } else if (list.size() > 0) {
            tv_no_result.setVisibility(GONE);
            rv.setVisibility(VISIBLE);
            // A new adapter is built for each search and filled before it is attached, so the
            // first layout already sees the users.
            SearchCFResultAdapter adapter = new SearchCFResultAdapter(context);
            adapter.addAll(list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
        }
        // Reached for both empty and non-empty lists, so the message or the list becomes visible.
        setVisibility(VISIBLE);
    }

}
