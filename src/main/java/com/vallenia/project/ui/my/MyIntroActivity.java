/*
 * Fetches the user's introduction by user id and shows it as HTML in a WebView, wrapped in a head
 * that links a bundled stylesheet and adds body padding. The toolbar edit button opens
 * EditMyIntroActivity with the last loaded text and closes this screen.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntroActivity extends NeedLoginActivity {
    private WebView wv;
    /**
     * Raw HTML from the last successful response. It is null until then, so tapping edit early
     * passes null as "originalIntro".
     */
    private String introInfo;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_intro;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        wv = (WebView) findViewById(R.id.wv);
        // JavaScript is enabled for the loaded content, and UTF-8 is set as the default text
        // encoding.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void initData() {
        getIntro();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("我的简介");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntroActivity.this.finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_mode_edit_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyIntroActivity.this,EditMyIntroActivity.class);
                intent.putExtra("originalIntro",introInfo);
                MyIntroActivity.this.startActivity(intent);
                // Because this screen finishes here, backing out of the editor does not return to
                // it showing the text from before the edit.
                MyIntroActivity.this.finish();
            }
        });
    }

    private void getIntro(){
        RequestParams params=new RequestParams();
        params.put("userid",GlobalInfoManager.getUserInfo(MyIntroActivity.this).getUserid());
        AsyncHttpClientUtil.post(MyIntroActivity.this, "https://api.paintapp.example/AndroidApi/user.php?m=detail_resume",params,new ResponseHandler(MyIntroActivity.this,true,"获取简介信息...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // getString throws JSONException if "data" is missing; the page then stays
                // unloaded and introInfo keeps its earlier value.
                introInfo=response.getString("data");
                // The intro HTML is appended after a fixed head holding the stylesheet link and
                // padding of 25, 10, 20 and 10 px for top, right, bottom and left. The content is
                // not escaped, so it renders as markup.
                wv.loadDataWithBaseURL(null,"<head> \n<link rel=\"stylesheet\" href=\"file:///android_asset/android_base.css\" type=\"text/css\" > \n<style type=\"text/css\">body{padding-top: 25px;padding-right: 10px;padding-left: 10px;padding-bottom: 20px;}</style></head> "+introInfo, "text/html", "utf-8", null);
            }
        });
    }
}
