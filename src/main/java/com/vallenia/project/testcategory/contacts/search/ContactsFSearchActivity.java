/*
 * Runs the user search screen: a SearchTitleBar takes the query, and the hot-search and history
 * panels both fill the bar with a key when tapped. Each submitted key is first recorded in the
 * history view, then posted to the search endpoint. The success callback hides the panels, sets
 * the result header and passes the parsed user list, or null, to SearchContactsFResultView. While
 * typing, the panels show only when the input is empty.
 */
package com.vallenia.project.testcategory.contacts.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.SearchResultUser;
import com.vallenia.project.testdrawdetails.invitation.InvitationBean;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.SearchTitleBar;
import com.vallenia.project.widget.search.HotSearchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFSearchActivity extends BaseActivity {
    private SearchTitleBar v_search_bar;
    private TextView tv_result_header;
    private ImageView iv_line;
    private HotSearchView v_hot_search;
    private ContactFSearchHistoryView v_history;
    private SearchContactsFResultView search_view;
    private FrameLayout fl_hot_and_history;
    private List<InvitationBean> list = new ArrayList<>();

    @Override
    protected void initUi(Bundle bundle) {
        v_search_bar = (SearchTitleBar) findViewById(R.id.v_search_bar);
        tv_result_header = findViewById(R.id.tv_result_header);
        iv_line = findViewById(R.id.iv_line);
        fl_hot_and_history = findViewById(R.id.fl_hot_and_history);
        v_hot_search = findViewById(R.id.v_hot_search);
        v_history = findViewById(R.id.v_history);
        search_view = findViewById(R.id.search_view);
    }

    @Override
    protected void initData() {
        v_search_bar.setHint(true,"搜索用户名");
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_friends_search;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        v_search_bar.setSearchListener(new SearchTitleBar.SearchListener() {
            @Override
            public void search(String key) {
                // The key is recorded before the request is sent, so it stays in the history
                // whatever the response is.
                v_history.addNewSearchHistoryToList(key);
                performSearch(key);
            }

            @Override
            public void editorTextLengthChange(int length) {
                // An empty input brings back the hot-search and history panels; any text hides
                // them.
                if (length == 0) {
                    fl_hot_and_history.setVisibility(View.VISIBLE);
                } else {
                    fl_hot_and_history.setVisibility(View.GONE);
                }
            }

        });
        v_history.setHistoryItemClickListener(new ContactFSearchHistoryView.HistoryItemClickListener() {
            @Override
            public void itemClick(String key) {
                // A history tap only puts the key into the bar with setKey; this listener does not
                // call performSearch.
                v_search_bar.setKey(key);
            }
        });
        v_hot_search.setHotSearchItemClickListener(new HotSearchView.HotSearchItemClickListener() {
            @Override
            public void itemClick(String key) {
                v_search_bar.setKey(key);
            }
        });
    }

    /**
     * Posts the key as "search" along with a fixed "type" value, and fills the result view from
     * the reply.
     */
    private void performSearch(final String key) {
        RequestParams params = new RequestParams();
        params.put("search", key);
        params.put("type", 5);
        AsyncHttpClientUtil.post(this, "https://api.sample-host.example/AndroidApi/other.php?m=search", params, new ResponseHandler(this, true, "正在搜索...") {

            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                fl_hot_and_history.setVisibility(View.GONE);
                // The header quotes the searched key, so it shows which query the results belong
                // to.
                tv_result_header.setText(TextUtils.concat("搜索 \"", key, "\" 的结果"));
                iv_line.setVisibility(View.VISIBLE);

                JSONObject data = content.getJSONObject("data");
                // An empty user_list value sends null to the result view, which hides it; any
                // other value is read as a JSON array of users.
                if (TextUtils.isEmpty(String.valueOf(data.get("user_list")))) {
                    search_view.setData(key,null);
                } else {
                    JSONArray data_list = data.getJSONArray("user_list");
                    //解析list
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<SearchResultUser> element type, which Gson
                    // needs to build typed objects from the array.
                    List<SearchResultUser> temp_list = gson.fromJson(data_list.toString(), new TypeToken<List<SearchResultUser>>() {
                    }.getType());
                    search_view.setData(key,temp_list);
                }
            }
        });
    }


}
