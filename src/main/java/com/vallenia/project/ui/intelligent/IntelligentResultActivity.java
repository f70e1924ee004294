/*
 * Sends the chosen keys, plus optional ix values, to one of two matching endpoints picked by the
 * "type" extra, and shows each returned result as an IntelligentResultView added to ll_content.
 * initData checks the extras, sets the title from "name" and starts the request. An empty result
 * list shows ll_empty instead. HTTP errors, a non-zero errorCode or a body that fails to parse
 * show a retry Snackbar that repeats the request.
 */
package com.vallenia.project.ui.intelligent;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentResult;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.intelligent.IntelligentResultView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentResultActivity extends BaseActivity {

    private String[] arr_key;
    /**
     * Parallel to arr_key: when present it must have the same length, so that each ix lines up
     * with one key.
     */
    private String[] arr_ix;
    private int type;
    private LinearLayout ll_content;
    private LinearLayout ll_empty;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_intelligent_result;
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", -1);
        arr_key = getIntent().getStringArrayExtra("arr_key");
        arr_ix = getIntent().getStringArrayExtra("arr_ix");
        // Closes the screen when type is missing, there are no keys, or ix is given with a
        // different length; e.g. three keys with two ix values finish the screen, while three keys
        // with no ix array go on.
        if (type == -1 || arr_key == null || arr_key.length == 0 || (arr_ix != null && arr_ix.length != arr_key.length)) {
            finish();
            return;
        }

        String name = getIntent().getStringExtra("name");
        tv_toolbar_tile.setText(TextUtils.concat("智能配谱 - ", name));

        intelligentDrawMatch();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void intelligentDrawMatch() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("key", arr_key);
        // ix is sent only when the intent supplied it.
        if (arr_ix != null && arr_ix.length != 0) {
            requestParams.put("ix", arr_ix);
        }

        String url = null;
        if (type == 1) {//画材
            url = "https://api.artgallery.example/AndroidApi/matching.php?m=materials";
        } else if (type == 2) {//象征
            url = "https://api.artgallery.example/AndroidApi/matching.php?m=symbol";
        }

        // Types other than 1 and 2 have no endpoint, so nothing is sent and no message is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.d(this, "intelligentDrawMatch", "url=" + url);
        LogUtil.d(this, "intelligentDrawMatch", "params=" + requestParams);

        AsyncHttpClientUtil.post(this, url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("正在进行智能配谱...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(IntelligentResultActivity.this, "onSuccess", "content=" + responseString);

                try {
                    JSONObject result = new JSONObject(responseString);
                    // errorCode must be the string "0"; other values go to matchFailed, and a
                    // missing key throws into the catch below.
                    if (TextUtils.equals(result.getString("errorCode"), "0")) {
                        JSONArray arr_data = result.getJSONArray("data");

                        Gson gson = new Gson();
                        List<IntelligentResult> data = gson.fromJson(arr_data.toString(), new TypeToken<List<IntelligentResult>>(){}.getType());

                        // An empty list shows the empty view and adds nothing to ll_content.
                        if (data.size() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Adds one view per result, in the order the server returned them; each
                        // view gets the request type along with its result.
                        for (IntelligentResult d : data) {
                            IntelligentResultView irv = new IntelligentResultView(IntelligentResultActivity.this);
                            irv.setData(d, type);

                            ll_content.addView(irv);
                        }

                    } else {
                        matchFailed();
                    }
                } catch (JSONException e) {
                    // A body that fails to parse is logged and shows the retry prompt.
                    e.printStackTrace();
                    matchFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                matchFailed();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading indicator from onStart is
                // dismissed either way.
                dismissLoadingIndicator();
            }
        });
    }

    private void matchFailed() {
        // The Snackbar stays until it is dismissed or its action is used; retry calls
        // intelligentDrawMatch again with the same extras.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.sv), "配谱失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intelligentDrawMatch();
            }
        });
        snackbar.show();
    }
}
