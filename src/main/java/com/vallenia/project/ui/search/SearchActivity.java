/*
 * Drives the search home screen: on start it fetches the popular-search list into the hot panel.
 * When the search bar submits a key, it records the key in history and posts one combined search
 * whose response fills three result sections: draw, opus and user. The hot-and-history panel
 * covers the results while the search text is empty, and is hidden by typing or by a successful
 * search. Clicks in the hot or history panel only copy their key into the search bar through
 * setKey.
 */
package com.vallenia.project.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.PopularBean;
import com.vallenia.project.bean.SearchResultDraw;
import com.vallenia.project.bean.SearchResultOpus;
import com.vallenia.project.bean.SearchResultUser;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.SearchTitleBar;
import com.vallenia.project.widget.search.HotSearchView;
import com.vallenia.project.widget.search.SearchHistoryView;
import com.vallenia.project.widget.search.SearchResultDrawView;
import com.vallenia.project.widget.search.SearchResultOpusView;
import com.vallenia.project.widget.search.SearchResultUserView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    @Override
    protected void initToolbar() {

    }

    /**
     * Every view field is assigned in initUi, and initData and initAction dereference them without
     * checks, so initUi must run before either of them.
     */
    private SearchTitleBar v_search_bar;
    private TextView tv_result_header;
    private SearchResultDrawView v_result_draw;
    private SearchResultOpusView v_result_opus;
    private SearchResultUserView v_result_user;
    private FrameLayout fl_hot_and_history;
    private HotSearchView v_hot_search;
    private SearchHistoryView v_history;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        v_search_bar = (SearchTitleBar) findViewById(R.id.v_search_bar);
        tv_result_header = (TextView) findViewById(R.id.tv_result_header);
        v_result_draw = (SearchResultDrawView) findViewById(R.id.v_result_draw);
        v_result_opus = (SearchResultOpusView) findViewById(R.id.v_result_opus);
        v_result_user = (SearchResultUserView) findViewById(R.id.v_result_user);
        fl_hot_and_history = (FrameLayout) findViewById(R.id.fl_hot_and_history);
        v_hot_search = (HotSearchView) findViewById(R.id.v_hot_search);
        v_history = (SearchHistoryView) findViewById(R.id.v_history);
        WindowStatusUtils.status(this);
    }

    @Override
    protected void initData() {
        popularSearch();
    }

    @Override
    protected void initAction() {
        // The key is added to history before the request is sent, so it is recorded even if the
        // search later fails.
        v_search_bar.setSearchListener(new SearchTitleBar.SearchListener() {
            @Override
            public void search(String key) {
                v_history.addNewSearchHistoryToList(key);
                performSearch(key);
            }

            @Override
            public void editorTextLengthChange(int length) {
                // Only a length of exactly 0 shows the panel: typing one character hides it, and
                // deleting back to an empty field shows it again over any earlier results.
                if (length == 0) {
                    fl_hot_and_history.setVisibility(View.VISIBLE);
                } else {
                    fl_hot_and_history.setVisibility(View.GONE);
                }
            }
        });
        v_history.setHistoryItemClickListener(new SearchHistoryView.HistoryItemClickListener() {
            @Override
            public void itemClick(String key) {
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
     * key is final so the anonymous handler can reuse it for the result header and for every
     * section's setData call.
     */
    private void performSearch(final String key) {
        RequestParams params = new RequestParams();
        params.put("search", key);
        AsyncHttpClientUtil.post(this, "https://api.search-app.example/AndroidApi/other.php?m=search", params, new ResponseHandler(this, true, "正在搜索...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The panel is hidden here as well as on typing, so the results are visible
                // whichever state the panel was in when the response arrived.
                fl_hot_and_history.setVisibility(View.GONE);
                tv_result_header.setText(TextUtils.concat("搜索 \"", key, "\" 的结果"));

                // getJSONObject throws JSONException if "data" is missing or is not an object,
                // which stops the parse before any section is updated, although the header text is
                // already set.
                JSONObject json_data = response.getJSONObject("data");

                // The server marks "no matches" with an empty string: "painting_list": "" prints
                // as "", so the section gets null. An array prints as non-empty JSON text and
                // takes the Gson branch. A missing key makes get throw.
                if (TextUtils.isEmpty(String.valueOf(json_data.get("painting_list")))) {
                    v_result_draw.setData(key, null);
                } else {
                    JSONArray json_array_draw = json_data.getJSONArray("painting_list");
                    // The anonymous TypeToken subclass keeps the List's element type at runtime,
                    // so Gson builds SearchResultDraw objects rather than generic maps.
                    List<SearchResultDraw> drawList = new Gson().fromJson(json_array_draw.toString(),
                            new TypeToken<List<SearchResultDraw>>() {
                            }.getType());
                    v_result_draw.setData(key, drawList);
                }

                // Each section is decided independently, so an empty painting_list with a filled
                // copys_list shows only opus results. A JSONException in a later section leaves
                // the earlier sections already updated.
                if (TextUtils.isEmpty(String.valueOf(json_data.get("copys_list")))) {
                    v_result_opus.setData(key, null);
                } else {
                    JSONArray json_array_opus = json_data.getJSONArray("copys_list");
                    List<SearchResultOpus> opusList = new Gson().fromJson(json_array_opus.toString(),
                            new TypeToken<List<SearchResultOpus>>() {
                            }.getType());
                    v_result_opus.setData(key, opusList);
                }

                if (TextUtils.isEmpty(String.valueOf(json_data.get("user_list")))) {
                    v_result_user.setData(key, null);
                } else {
                    JSONArray json_array_user = json_data.getJSONArray("user_list");
                    List<SearchResultUser> userList = new Gson().fromJson(json_array_user.toString(),
                            new TypeToken<List<SearchResultUser>>() {
                            }.getType());
                    v_result_user.setData(key, userList);
                }
            }
        });

    }

    /**
     * No parameters are sent. "data" must be a JSON array, or getJSONArray throws and the hot
     * panel keeps its previous contents.
     */
    private void popularSearch() {
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.post(this, "https://api.search-app.example/AndroidApi/mtx_search.php?m=search_hot", params, new ResponseHandler(this, true, "正在获取流行搜索列表...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                JSONArray json_array = response.getJSONArray("data");
                List<PopularBean> popularList = new Gson().fromJson(json_array.toString(),
                        new TypeToken<List<PopularBean>>() {
                        }.getType());
                v_hot_search.setData(popularList);
            }
        });
    }
}
