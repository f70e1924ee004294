/*
 * Runs a user-name search for the item whose id arrives in the launching intent, and shows the
 * matches as people who can be invited. Typing toggles the hot and history panel. Submitting a key
 * records it in SearchHistoryView2 and posts it to the server. The parsed reply goes to
 * SearchInvitationResultView, which builds a SearchIResultAdapter for the rows. Tapping a hot or
 * history tag only puts its text into the search bar.
 */
package com.vallenia.project.testdrawdetails.invitation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.SearchTitleBar;
import com.vallenia.project.widget.search.HotSearchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationSearchActivity extends BaseActivity {
    private SearchTitleBar v_search_bar;
    private TextView tv_result_header;
    private ImageView iv_line;
    private FrameLayout fl_hot_and_history;
    private HotSearchView v_hot_search;
    private SearchHistoryView2 v_history;
    private SearchInvitationResultView search_view;
    private List<InvitationBean> list = new ArrayList<>();
    private String newsid;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_invitation_search;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

        // The "id" extra is sent as "newsid" in every search request and is later handed to the
        // result view for the invite calls, so it must be read before any search runs.
        newsid = getIntent().getStringExtra("id");

        v_search_bar = (SearchTitleBar) findViewById(R.id.v_search_bar);
        tv_result_header = (TextView) findViewById(R.id.tv_result_header);
        iv_line = (ImageView) findViewById(R.id.iv_line);
        fl_hot_and_history = (FrameLayout) findViewById(R.id.fl_hot_and_history);
        v_hot_search = (HotSearchView) findViewById(R.id.v_hot_search);
        v_history = (SearchHistoryView2) findViewById(R.id.v_history);
        search_view = (SearchInvitationResultView) findViewById(R.id.search_view);
    }

    @Override
    protected void initData() {
        v_search_bar.setHint(true, "搜索用户名");
    }

    @Override
    protected void initAction() {
        v_search_bar.setSearchListener(new SearchTitleBar.SearchListener() {
            @Override
            public void editorTextLengthChange(int charSequenceLength) {
                // The hot and history panel shows only while the box is empty. Typing one
                // character hides it, and clearing the text brings it back.
                if (charSequenceLength == 0)
                    fl_hot_and_history.setVisibility(View.VISIBLE);
                else fl_hot_and_history.setVisibility(View.GONE);
            }

            @Override
            public void search(String searchKey) {
                // The key is stored in history before the request is sent, so it is kept even if
                // the search fails.
                v_history.addNewSearchHistoryToList(searchKey);
                performSearch(searchKey);
            }
        });
        v_history.setHistoryItemClickListener(new SearchHistoryView2.HistoryItemClickListener() {
            @Override
            public void itemClick(String item) {
                v_search_bar.setKey(item);
            }
        });
        v_hot_search.setHotSearchItemClickListener(new HotSearchView.HotSearchItemClickListener() {
            @Override
            public void itemClick(String item) {
                v_search_bar.setKey(item);
            }
        });
    }

    private void performSearch(final String key) {
        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", newsid);
        params.put("key", key);
        // Only the first page of up to 20 matches is requested. No later page is fetched here.
        params.put("page", 1);
        params.put("pagesize", 20);

        AsyncHttpClientUtil.post(this, "https://api.app-service.example/AndroidApi/other.php?m=commentlist", params, new ResponseHandler(this, true, "正在搜索...") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // The panel is hidden again on success, because it may have been shown if the box
                // was cleared while the request was in flight.
                fl_hot_and_history.setVisibility(View.GONE);
                tv_result_header.setText(TextUtils.concat("搜索 \"", key, "\" 的结果"));
                iv_line.setVisibility(View.VISIBLE);

                // An empty "data" value is passed on as null, which hides the result view. A
                // missing "data" key makes the org.json get call throw JSONException instead.
                if (TextUtils.isEmpty(String.valueOf(content.get("data")))) {
                    search_view.setData(newsid, key, null);
                } else {
                    JSONArray array = content.getJSONArray("data");
                    // The anonymous TypeToken subclass keeps the generic type List<InvitationBean>
                    // at runtime, so Gson can build typed beans from the JSON array.
                    Type type = new TypeToken<List<InvitationBean>>() {
                    }.getType();
                    List<InvitationBean> list = new Gson().fromJson(array.toString(), type);
                    search_view.setData(newsid, key, list);
                }
            }
        });
    }
}
