/*
 * Lets a logged-in user edit a profile intro as HTML in a rich text editor, insert images into it,
 * and post the result to a server. initData fills the editor from the "originalIntro" intent
 * extra, and the toolbar's done icon calls submit, which sends the editor HTML. Image insertion
 * runs as a chain: the picker result in onActivityResult becomes a file path through
 * getImageRealPathFromURI, and DecodeImage then compresses that file in the background and uploads
 * it. The returned image URL reaches the editor through sendImageHandler. onDestroy calls
 * FileUtil.deleteEditIntroDicFiles before the superclass teardown.
 */
package com.vallenia.project.ui.my;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.util.UploadImageCompress;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.richeditor.RichEditor;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMyIntroActivity extends NeedLoginActivity {
    private RichEditor rich_editor;
    /**
     * Request code that onActivityResult matches so that only the gallery pick started in click is
     * handled.
     */
    private final int REQUEST_SELECT_IMAGE=99;
    /**
     * The message code sendImageHandler accepts; it ignores messages with any other what value.
     */
    private int MSG_WHAT_IMAGE_UPLOAD_SUCCESS=10;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper, and RichEditor.insertImage runs there rather than on the
     * upload callback's call stack.
     */
    private Handler sendImageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_WHAT_IMAGE_UPLOAD_SUCCESS){
                String path=String.valueOf(msg.obj);
                if(!TextUtils.isEmpty(path)){
                    rich_editor.insertImage(path, "image");
                }
            }
        }
    };
    @Override
    protected void initUi(Bundle savedInstanceState) {
        rich_editor = (RichEditor) findViewById(R.id.rich_editor);
    }

    @Override
    protected void initData() {
        // The extra may be missing, in which case the editor starts empty and shows only the
        // placeholder.
        String originalIntro=getIntent().getStringExtra("originalIntro");
        rich_editor.loadCSS("android_base.css");
        // Applies 8dp of inner padding on all four sides, converted to pixels for the device
        // density.
        rich_editor.setPadding(DensityUtil.dp2px(this,8),DensityUtil.dp2px(this,8),DensityUtil.dp2px(this,8),DensityUtil.dp2px(this,8));
        rich_editor.setEditorFontSize(18);
        rich_editor.setEditorFontColor(getResources().getColor(R.color.textColorPrimary));
        rich_editor.setPlaceholder("请输入内容...");
        // Only non-empty HTML is loaded, so a first-time intro keeps the placeholder visible.
        if(!TextUtils.isEmpty(originalIntro)){
            rich_editor.setHtml(originalIntro);
        }
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("编辑我的简介");
        // Back asks for confirmation first: the negative button only closes the dialog and keeps
        // the edits, while the positive button closes it and finishes the activity without saving.
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog dialog=new MaterialDialog(EditMyIntroActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage("确定退出编辑吗?");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // The second toolbar icon opens a help page in WebViewActivity, which reads the "title"
        // and "url" extras.
        iv_toolbar_menu2.setImageResource(R.mipmap.ic_help_outline_primary_24dp);
        iv_toolbar_menu2.setVisibility(View.VISIBLE);
        iv_toolbar_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditMyIntroActivity.this, WebViewActivity.class);
                intent.putExtra("title","说明");
                intent.putExtra("url","http://test-mall.app-service.example/svip");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        FileUtil.deleteEditIntroDicFiles();
        super.onDestroy();
    }

    /**
     * Sends the editor's current HTML as "resume" together with the user id. Empty HTML shows a
     * toast and sends nothing, and with no logged-in user it returns silently. On success it
     * toasts and finishes; any other outcome is left to ResponseHandler.
     */
    private void submit(){
        String intro=rich_editor.getHtml();
        if(TextUtils.isEmpty(intro)){
            showShortToast("请输入内容");
            return;
        }
        // getUserInfo is called again on the next use, so this check is what keeps the getUserid
        // call from running on null.
        if(GlobalInfoManager.getUserInfo(EditMyIntroActivity.this)==null){
            return;
        }
        RequestParams params=new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(EditMyIntroActivity.this).getUserid());
        params.put("resume",intro);
        AsyncHttpClientUtil.post(EditMyIntroActivity.this,"https://api.app-service.example/AndroidApi/user.php?m=detail",params,new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                showShortToast("修改成功");
                finish();
            }
        });
    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_edit_my_intro;
    }

    /**
     * Dispatches taps on the editor's tool buttons by view id; any id not listed does nothing.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.introduceWrite_edit1:
                // Focuses the editor before opening the picker, so the later insertImage call has
                // an active editor to insert into.
                rich_editor.focusEditor();
                Intent albumIntent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(albumIntent,REQUEST_SELECT_IMAGE);
                break;
            case R.id.introduceWrite_edit2:
                rich_editor.undo();
                break;
            case R.id.introduceWrite_edit3:
                rich_editor.redo();
                break;
            case R.id.introduceWrite_edit4:
                rich_editor.setAlignLeft();
                break;
            case R.id.introduceWrite_edit5:
                rich_editor.setAlignCenter();
                break;
            case R.id.introduceWrite_edit6:
                rich_editor.setAlignRight();
                break;
            case R.id.introduceWrite_edit7:
                // Toggles the soft keyboard, showing it when hidden and hiding it when shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the gallery request is handled; a cancelled pick or any
        // other request code falls through after super.
        if(requestCode==REQUEST_SELECT_IMAGE&&resultCode==RESULT_OK){
            if(data==null){
                return;
            }
            Uri uri=data.getData();
            LogUtil.d(EditMyIntroActivity.this,"onActivityResult","uri = "+uri);
            // The path comes from the MediaStore DATA column. A Uri that has no such column or no
            // row yields null, and the user gets the failure toast.
            String path=getImageRealPathFromURI(uri);
            LogUtil.d(EditMyIntroActivity.this,"onActivityResult","path = "+path);
            if(TextUtils.isEmpty(path)){
                showShortToast("获取图片失败");
                return;
            }
            //上传图片,更新页面
            showLoadingIndicator("正在上传图片...");
            DecodeImage decodeImage=new DecodeImage();
            decodeImage.execute(path);
        }
    }

    /**
     * Takes the source image path and returns ready-to-send upload parameters, or null when
     * compression or attaching the file fails. onPostExecute treats null as the signal to stop.
     */
    private class DecodeImage extends AsyncTask<String,Integer,RequestParams>{
        @Override
        protected RequestParams doInBackground(String... params) {
            //命名图片名称:按当前系统时间命名
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            // The pattern gives 14 digits plus ".jpg", so two picks within the same second map to
            // the same cache file name.
            String imageName=simpleDateFormat.format(new Date())+".jpg";
            //保存本地路径
            File file = new File(FileUtil.getSDPath()+"/mtx/imageCache/", imageName);
            try {
                // A failure to create the file is only printed, and compression is still attempted
                // on the same path.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file.setWritable(Boolean.TRUE);
            //压缩图片
            try {
                // Writes a compressed copy of params[0] to the cache file. An IOException ends the
                // task with null, so nothing is uploaded.
                new UploadImageCompress().compressAndGenImage(params[0], file.getPath(),400,false);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            LogUtil.d(EditMyIntroActivity.this,"doInBackground","path = "+file.getPath());
            //构造请求参数
            RequestParams requestParams=new RequestParams();
            try {
                // Attaching a file that does not exist throws FileNotFoundException, which also
                // ends the task with null.
                requestParams.put("file", new File(file.getPath()));
                // The user id is added only while a user is logged in; otherwise the file is sent
                // without it.
                if (GlobalInfoManager.getUserInfo(EditMyIntroActivity.this) != null) {
                    requestParams.put("userid", GlobalInfoManager.getUserInfo(EditMyIntroActivity.this).getUserid());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            return requestParams;
        }

        @Override
        protected void onPostExecute(RequestParams requestParams) {
            if(requestParams==null){
                dismissLoadingIndicator();
                showShortToast("图片发送失败，请重试");
                return;
            }
            //发送图片
            AsyncHttpClientUtil.addAndroidTokenToHeader(EditMyIntroActivity.this);
            LogUtil.d(EditMyIntroActivity.this,"onPostExecute","params = "+requestParams);
            AsyncHttpClientUtil.post(EditMyIntroActivity.this,"https://img.app-service.example/AndroidApi/upload_file.php", requestParams, new ResponseHandler(EditMyIntroActivity.this, false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                    // The inserted image URL is read from data.images in the response.
                    String path=data.getJSONObject("data").getString("images");
                    // The URL goes through sendImageHandler instead of being inserted here
                    // directly.
                    Message sendImageSuccessMsg=new Message();
                    sendImageSuccessMsg.what=MSG_WHAT_IMAGE_UPLOAD_SUCCESS;
                    sendImageSuccessMsg.obj=path;
                    sendImageHandler.sendMessage(sendImageSuccessMsg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    LogUtil.d(EditMyIntroActivity.this,"onFailure","throw="+throwable);
                    // Dismisses the indicator and tells the user to retry. onFinish dismisses it
                    // again, which covers the success path too.
                    dismissLoadingIndicator();
                    showShortToast("图片上传失败，请重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingIndicator();
                }
            });
        }
    }

    /**
     * Resolves a content Uri to a file-system path by querying only the DATA column;
     * loadInBackground performs the query on the calling thread. It returns null when there is no
     * cursor, the column is absent or the cursor is empty. Once a cursor exists, the finally block
     * closes it on every path.
     */
    private String getImageRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if(cursor==null){
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index>=0&&cursor.moveToFirst()?cursor.getString(column_index):null;
        } finally {
            cursor.close();
        }
    }
}
