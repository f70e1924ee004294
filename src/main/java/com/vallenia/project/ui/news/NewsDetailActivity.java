/*
 * Shows one news item, chosen by the Intent's "id" extra, without loading any url. initData closes
 * the screen when the id is empty. Otherwise getNewsDetail posts the id to NEWS_DETAIL. On
 * success, the JSON "data" object is parsed with Gson into News. Its title goes to the toolbar,
 * and its HTML content is rendered in the WebView behind a head that links the local stylesheet.
 */
package com.vallenia.project.ui.news;

import android.text.TextUtils;

import com.vallenia.project.bean.News;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识（艺界公告）详情：按列表传来的id请求详情，标题放到标题栏，内容显示在WebView中
 */
public class NewsDetailActivity extends WebViewActivity {

    private String id;

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // With no id there is nothing to request, so the screen closes before any setup.
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        initWebViewSettings();
        getNewsDetail();
    }

    private void getNewsDetail() {
        RequestParams params = new RequestParams();
        params.put("id", id);

        AsyncHttpClientUtil.post(this, NetWorkUtil.NEWS_DETAIL, params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A null or empty "data" leaves the page blank instead of failing in Gson.
                if (response.isNull("data") || TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    return;
                }
                News news = new Gson().fromJson(response.getJSONObject("data").toString(), News.class);
                tv_toolbar_tile.setText(news.getTitle());
                // The title is HTML-escaped inside <title>; for example, "A&B" becomes "A&amp;B".
                // A null title turns into the text "null". The content is appended unchanged after
                // the head.
                wv.loadDataWithBaseURL(null, "<head> \n<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" " +
                        "type=\"text/css\" > \n<title>" + TextUtils.htmlEncode(String.valueOf(news.getTitle())) + "</title></head> "
                        + news.getContent(), "text/html", "utf-8", null);
            }
        });
    }
}
