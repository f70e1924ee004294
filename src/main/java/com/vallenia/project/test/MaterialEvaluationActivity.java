/*
 * Shows the evaluation web page for one material to the logged-in user, titled with the entry's
 * keyname. The entry arrives as the serializable "material" extra. initUi reads it along with the
 * stored user, and initData loads the page only when a user exists. The page's comment call opens
 * MaterialCommentActivity for a result, and when that returns RESULT_OK, onActivityResult tells
 * the page to refresh.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.widget.UploadWebLayout;

public class MaterialEvaluationActivity extends BaseActivity {
    private ProgressBar    progress;
    private TextView       tv_title;
    private LoginUserInfo  userInfo;
    private String         id;
    private IntelligentMaterialChild material;
    private UploadWebLayout  v_upload_web;
    private static final int REQUEST_SITE = 100;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_flexible;
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        progress = (ProgressBar)findViewById(R.id.progress);
        // The material extra is required: without it the cast yields null and getId throws.
        material = (IntelligentMaterialChild)getIntent().getSerializableExtra("material");
        id = material.getId();
        tv_title.setText(material.getKeyname());
        // The user is read once here, so logging in elsewhere later does not update it while this
        // activity is alive.
        userInfo = GlobalInfoManager.getUserInfo(this);
        v_upload_web = (UploadWebLayout)findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(progress);
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected void initData() {
        // With no stored user, no page is loaded and the web area stays empty.
        if(userInfo!=null){
            v_upload_web.loadUrlDirectly("https://staging-shop.example/appraisal/"+userInfo.getUserid()+"/content/" + id);
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_SITE ties this to the comment screen started below; any other result only
        // reaches the superclass.
        if (requestCode==REQUEST_SITE&&resultCode==RESULT_OK) {
            v_upload_web.loadUrl("javascript:refresh()");
        }
    }



    private class JSInterface {
        @JavascriptInterface
        public void comment() {
            if(userInfo==null){
                startActivity(new Intent(MaterialEvaluationActivity.this, LoginActivity.class));
            }else{
                Intent intent = new Intent(MaterialEvaluationActivity.this, MaterialCommentActivity.class);
                intent.putExtra("userid", userInfo.getUserid());
                intent.putExtra("materialId", id);
                startActivityForResult(intent, REQUEST_SITE);
            }
        }
    }
}
