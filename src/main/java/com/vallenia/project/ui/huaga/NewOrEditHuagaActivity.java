/*
 * Creates a new folder or edits an existing one, chosen by whether the intent carries an "id".
 * initData sets the title and fills the fields from the "name" and "intro" extras, and the confirm
 * button calls submit. submit checks both fields, posts to the add or edit endpoint and, on
 * success, returns RESULT_OK with the launching intent holding the id (if the server sent one),
 * the name and the introduction.
 */
package com.vallenia.project.ui.huaga;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前文件作用：I  新建、编辑画夹
 */

public class NewOrEditHuagaActivity extends NeedLoginActivity{

    private EditText et_name;
    private EditText et_intro;
    /**
     * Empty or null means create; otherwise it is the folder to edit and is sent as "id".
     */
    private String id;
    private TextView tv_ensure;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_new_huaga;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_name = (EditText) findViewById(R.id.et_name);
        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_ensure = (TextView) findViewById(R.id.tv_ensure);
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)){
            tv_toolbar_tile.setText("创建画夹");
        }else {
            tv_toolbar_tile.setText("编辑画夹");
        }
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)){
            et_name.setText(name);
            // Puts the cursor after the filled-in name.
            et_name.setSelection(name.length());
        }
        String intro = getIntent().getStringExtra("intro");
        if (!TextUtils.isEmpty(intro)){
            et_intro.setText(intro);
        }
    }

    @Override
    protected void initAction() {
        tv_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
    }

    private void submit(){
        // Both fields are required; the first empty one shows a toast and returns before any
        // request is made.
        final String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)){
            showShortToast("请输入画夹名称");
            return;
        }
        final String intro = et_intro.getText().toString();
        if (TextUtils.isEmpty(intro)){
            showShortToast("请输入画夹简介");
            return;
        }
        String url = "";
        RequestParams params = new RequestParams();
        // A present id selects the edit endpoint and is sent along; otherwise the add endpoint is
        // used.
        if (!TextUtils.isEmpty(id)){
            url = "https://api.huaga.example/AndroidApi/favorites.php?m=favorites_edit";
            params.put("id",id);                             /** 修改画夹：画夹ID */
        }else {
            url = "https://api.huaga.example/AndroidApi/favorites.php?m=favorites_add";
        }
        params.put("name",name);                        /** 画夹名字 */
        params.put("introduce",intro);                          /** 画夹介绍 */
        // The Android token is added to the client's headers before the post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this,url, params, new ResponseHandler(this,true,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // Reuses the launching intent as the result, so its extras come back too. A
                // returned id goes under "id", and the texts go under "name" and "introduce", not
                // "intro", which is the key initData reads.
                Intent intent = getIntent();

                if (content.has("data")){
                    JSONObject jo = content.getJSONObject("data");
                    if (jo.has("id")){
                        String id = jo.getString("id");
                        LogUtil.d(NewOrEditHuagaActivity.this,"submit","id = "+id);
                        intent.putExtra("id",id);
                    }
                }
                intent.putExtra("name",name);
                intent.putExtra("introduce",intro);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
