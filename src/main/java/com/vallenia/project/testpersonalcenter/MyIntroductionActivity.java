/*
 * Lets the signed-in user view and edit their profile introduction as HTML in a RichEditor. initUi
 * configures the editor and calls getIntro, which posts the user id and fills the editor with the
 * returned HTML. The save button calls submit, which posts the editor's HTML back and closes the
 * screen on success. onDestroy calls FileUtil.deleteEditIntroDicFiles before the base teardown.
 */
package com.vallenia.project.testpersonalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntroductionActivity extends BaseActivity {

    private RichEditor rich_editor;

    private String url = "";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_introduction;
    }

    @Override
    protected void initToolbar() {}

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rich_editor = (RichEditor) findViewById(R.id.rich_editor);
        url = NetWorkUtil.getUserIntroWebUrl(GlobalInfoManager.getUserInfo(this).getUserid());
        rich_editor.loadCSS("android_base.css");
        rich_editor.setPadding(DensityUtil.dp2px(this, 8), DensityUtil.dp2px(this, 4), DensityUtil.dp2px(this, 8), DensityUtil.dp2px(this, 8));
        rich_editor.setEditorFontSize(13);
        rich_editor.setPlaceholder("请输入内容...");
        getIntro();
        // Shows the placeholder again whenever the editor reports an empty string.
        rich_editor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                if (TextUtils.equals(text, "")) {
                    rich_editor.setPlaceholder("请输入内容...");
                }
            }
        });
    }

    @Override
    protected void initAction() {}

    @Override
    protected void initData() {}

    /**
     * Dispatches by view id: iv_back closes the screen and tv_save submits; any other id is
     * ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                submit();
                break;
        }
    }

    private void getIntro(){
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/user.php?m=detail_resume", params, new ResponseHandler(this, true, "获取简介信息...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                String data = jsonObject.getString("data");
                // An empty data string leaves the editor empty, so the placeholder stays visible.
                if (!TextUtils.isEmpty(data)){
                    rich_editor.setHtml(data);
                }
            }
        });
    }

    private void submit() {
        String content = rich_editor.getHtml();
        // An empty editor is rejected with a toast before any request is built.
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入内容");
            return;
        }
        // Returns without any feedback when no user is signed in.
        if (GlobalInfoManager.getUserInfo(this) == null) return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("resume", content);
        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/user.php?m=detail", params, new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // Closes the screen only after the server reports success, so a failed save keeps
                // the user's edits on screen.
                showShortToast("修改成功");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the cleanup happens whenever the screen is destroyed,
        // including after the finish() that follows a successful save.
        FileUtil.deleteEditIntroDicFiles();
        super.onDestroy();
    }
}
