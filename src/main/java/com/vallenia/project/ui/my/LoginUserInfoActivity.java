/*
 * Shows the logged-in user's profile in an editable form and posts the edited values back to the
 * server. initData fills the fields from the user info held by GlobalInfoManager. The toolbar
 * submit item runs submit, which checks the form, merges it with stored values, and on success
 * stores the returned profile and closes the screen. Tapping the head image leads through a source
 * dialog to the album or camera, then to a square crop; the cropped image is shown and uploaded in
 * the background, and the uploaded photo name waits in userheadPhoto for the next submit. The
 * specialty and tag fields open their own picker screens and take back the chosen text in
 * onActivityResult.
 */
package com.vallenia.project.ui.my;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.task.UserheadUploadTask;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserInfoActivity extends NeedLoginActivity {

    /**
     * Fixed file the camera writes its photo to; openCamera passes it as the capture output and
     * the capture result is cropped from this same Uri.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_userhead_camera.jpg";

    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Request codes that onActivityResult switches on; each must differ from the others so a
     * returning result reaches the right case.
     */
    private final int REQUESTCODE_CAPTURE = 1;//拍照
    private final int REQUESTCODE_ABLUM = 2;//从相册选择图片
    private final int REQUESTCODE_CROP = 3;//裁剪图片
    private final int REQUESTCODE_SELECT_SPECIALTY = 4;//选择特长
    private final int REQUESTCODE_SELECT_TAG = 5;//选择兴趣标签

    private ImageView iv_user_head;
    private EditText et_name;
    private CheckBox cb_male;
    private CheckBox cb_female;
    private CheckBox cb_secrecy;
    private EditText et_specialty;
    private EditText et_tag;
    private EditText et_wechat;
    private EditText et_weibo;

    /**
     * Server name of the uploaded head photo, set only by a successful upload; submit sends it as
     * portrait, otherwise the stored portrait is sent again.
     */
    private String userheadPhoto;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
        et_name = (EditText) findViewById(R.id.et_name);
        cb_male = (CheckBox) findViewById(R.id.cb_male);
        cb_female = (CheckBox) findViewById(R.id.cb_female);
        cb_secrecy = (CheckBox) findViewById(R.id.cb_secrecy);
        et_specialty = (EditText) findViewById(R.id.et_specialty);
        et_tag = (EditText) findViewById(R.id.et_tag);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_weibo = (EditText) findViewById(R.id.et_weibo);
    }

    @Override
    protected void initData() {
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        // With no user info held, the form stays blank.
        if (userInfo == null) {
            return;
        }
        ImageLoadUtil.setUserHead(userInfo.getPortrait(), iv_user_head);
        // A user without a nickname sees their phone number in the name field.
        if (TextUtils.isEmpty(userInfo.getNickname())) {
            et_name.setText(userInfo.getPhone());
        } else {
            et_name.setText(userInfo.getNickname());
        }
        // Any sex value other than the two fixed strings, null included, checks the secrecy box.
        if (TextUtils.equals(userInfo.getSex(), "男")) {
            cb_male.setChecked(true);
        } else if (TextUtils.equals(userInfo.getSex(), "女")) {
            cb_female.setChecked(true);
        } else {
            cb_secrecy.setChecked(true);
        }
        et_specialty.setText(userInfo.getCharacte());
        et_tag.setText(userInfo.getGroups());
        et_wechat.setText(userInfo.getWeixin());
        et_weibo.setText(userInfo.getXinlang());
    }

    @Override
    protected void onDestroy() {
        FileUtil.deleteUserHeadDicFiles();//清除临时文件
        super.onDestroy();
    }

    @Override
    protected void initAction() {
        // The three sex boxes act like a radio group: checking one unchecks the other two.
        // Unchecking does nothing else, so all three can end up cleared, which submit treats as
        // secrecy.
        cb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cb_female.setChecked(false);
                    cb_secrecy.setChecked(false);
                }
            }
        });
        cb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cb_male.setChecked(false);
                    cb_secrecy.setChecked(false);
                }
            }
        });
        cb_secrecy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cb_male.setChecked(false);
                    cb_female.setChecked(false);
                }
            }
        });
        // Focus and click both open the tag picker: focus catches the tap that first moves focus
        // into the field, click catches later taps while it already has focus. The current text
        // goes along under the key tag, and the picked text comes back under the same key.
        et_tag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String tag = et_tag.getText().toString();
                    Intent intent = new Intent(LoginUserInfoActivity.this, InterestTagSelectActivity.class);
                    intent.putExtra("tag", tag);
                    startActivityForResult(intent, REQUESTCODE_SELECT_TAG);
                }
            }
        });
        et_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = et_tag.getText().toString();
                Intent intent = new Intent(LoginUserInfoActivity.this, InterestTagSelectActivity.class);
                intent.putExtra("tag", tag);
                startActivityForResult(intent, REQUESTCODE_SELECT_TAG);
            }
        });
        // Same focus-and-click pair as the tag field, for the specialty picker and its specialty
        // key.
        et_specialty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    String specialty = et_specialty.getText().toString();
                    Intent intent = new Intent(LoginUserInfoActivity.this, SpecialtySelectActivity.class);
                    intent.putExtra("specialty", specialty);
                    startActivityForResult(intent, REQUESTCODE_SELECT_SPECIALTY);
                }
            }
        });
        et_specialty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String specialty = et_specialty.getText().toString();
                Intent intent = new Intent(LoginUserInfoActivity.this, SpecialtySelectActivity.class);
                intent.putExtra("specialty", specialty);
                startActivityForResult(intent, REQUESTCODE_SELECT_SPECIALTY);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login_userinfo;
    }

    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setTitle("个人信息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.menu_submit_toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.toolbar_submit) {
                    // While a head upload is still running, userheadPhoto is not yet set, so
                    // submitting now would send the stored portrait; the indefinite Snackbar still
                    // lets the user submit anyway.
                    if (isUserheadUploading) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.sv), "正在上传头像，此时提交可能造成头像修改失败", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("仍然提交", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                submit();
                            }
                        });
                        snackbar.show();
                        return false;
                    }
                    submit();
                }
                return false;
            }
        });
    }

    /**
     * Handles view clicks routed here; only the head image reacts, by opening the image source
     * dialog.
     */
    public void click(View v) {
        int vid = v.getId();
        if (vid == R.id.iv_user_head) {
            showImageSelectDialog();
        }
    }

    /**
     * Checks name, specialty and tags in that order and stops with a toast at the first empty one.
     */
    private void submit() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast("请填写用户名");
            return;
        }
        String specialty = et_specialty.getText().toString();
        if (TextUtils.isEmpty(specialty)) {
            showShortToast("请选择特长");
            return;
        }
        // Tags go out as an array of the comma-separated parts, e.g. "a,b" gives two values under
        // groups.
        String[] tags = et_tag.getText().toString().split(",");
        if (TextUtils.isEmpty(et_tag.getText())) {
            showShortToast("请选择兴趣标签");
            return;
        }
        // Secrecy is the default when neither male nor female is checked, which also covers all
        // three boxes cleared.
        String sex = "保密";
        if (cb_male.isChecked()) {
            sex = "男";
        } else if (cb_female.isChecked()) {
            sex = "女";
        }

        String wechat = et_wechat.getText().toString();
        String weibo = et_weibo.getText().toString();
        RequestParams params = new RequestParams();
        // Fields this form does not edit are sent again from the stored user info so the modify
        // request carries them unchanged.
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("phone", GlobalInfoManager.getUserInfo(this).getPhone());
        params.put("email", GlobalInfoManager.getUserInfo(this).getEmail());
        params.put("iswatermark", GlobalInfoManager.getUserInfo(this).getIswatermark());
        params.put("watermark_name", GlobalInfoManager.getUserInfo(this).getWatermark_name());
        params.put("nickname", name);
        params.put("characte", specialty);
        params.put("groups", tags);
        params.put("sex", sex);
        // An empty photo, wechat or weibo value falls back to the stored one, so an empty field
        // sends the stored value rather than an empty string.
        if (!TextUtils.isEmpty(userheadPhoto)) {
            params.put("portrait", userheadPhoto);
        } else {
            params.put("portrait", GlobalInfoManager.getUserInfo(this).getPortrait());
        }
        if (!TextUtils.isEmpty(wechat)) {
            params.put("weixin", wechat);
        } else {
            params.put("weixin", GlobalInfoManager.getUserInfo(this).getWeixin());
        }
        if (!TextUtils.isEmpty(weibo)) {
            params.put("xinlang", weibo);
        } else {
            params.put("xinlang", GlobalInfoManager.getUserInfo(this).getXinlang());
        }
        // On success the data object is turned into a LoginUserInfo through its delegate, set as
        // the current user and saved locally before the screen closes.
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/user.php?m=modify", params, new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                JSONObject jo = jsonObject.getJSONObject("data");
                LoginUserInfo newInfo = new Gson().fromJson(jo.toString(), LoginUserInfoDelegate.class).toLoginUserInfo();
                GlobalInfoManager.setUserInfo(LoginUserInfoActivity.this, newInfo);
                GlobalInfoManager.saveLocalUserInfo(LoginUserInfoActivity.this, newInfo);
                finish();
            }
        });
    }

    /**
     * Each choice in the dialog dismisses it before starting the album or camera flow.
     */
    private void showImageSelectDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View content = getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        content.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openAlbum();
            }
        });
        content.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openCamera();
            }
        });
        dialog.setTitle("选择图片");
        dialog.setContentView(content);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openAlbum() {
        // Without read storage permission the permission screen starts instead; onActivityResult
        // has no case for its request code, so the album opens only when the user picks again.
        PermissionChecker permissionChecker = new PermissionChecker(this);
        boolean isLackOfPermission = permissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isLackOfPermission) {
            PermissionsActivity.startActivityForResult(this, "读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            startActivityForResult(
                    new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUESTCODE_ABLUM);
        }
    }

    /**
     * Request code for the permission screen, shared by the album and camera paths.
     */
    private final int REQUEST_PERMISSION_CODE = 100;

    private void openCamera() {
        // Same permission pattern as openAlbum, for the camera permission.
        PermissionChecker permissionChecker = new PermissionChecker(this);
        boolean isLackOfPermission = permissionChecker.isLackPermissions(Manifest.permission.CAMERA);
        if (isLackOfPermission) {
            PermissionsActivity.startActivityForResult(this, "照相机", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA);
        } else {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(capture,REQUESTCODE_CAPTURE );
        }
    }

    /**
     * True from an upload's onStart until its success or failure; the submit menu checks it.
     */
    private boolean isUserheadUploading = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result that is not OK is ignored, a cancelled crop included, which leaves the head
        // image as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_CAPTURE:
                // Camera and album images both go to a 400 by 400 crop.
                cropImageUri(imageUri, 400, 400);
                break;
            case REQUESTCODE_ABLUM:
                if (data.getData() == null) {
                    return;
                }
                cropImageUri(data.getData(), 400, 400);
                break;
            case REQUESTCODE_CROP:
                // cropUri names the output file chosen when the crop started; its decoded bitmap
                // is shown at once and uploaded, with the image type read from the same Uri.
                if (cropUri != null) {
                    Bitmap bitmap = decodeUriAsBitmap(cropUri);
                    if (bitmap == null) {
                        showShortToast("图片获取失败");
                        break;
                    }
                    String imageType = FileUtil.getImageType(this, cropUri);
                    iv_user_head.setImageBitmap(bitmap);
                    uploadImage(bitmap, imageType);
                }
                break;
            case REQUESTCODE_SELECT_SPECIALTY:
                String specialty = data.getStringExtra("specialty");
                et_specialty.setText(specialty);
                break;
            case REQUESTCODE_SELECT_TAG:
                String tag = data.getStringExtra("tag");
                et_tag.setText(tag);
                break;
        }
    }


    /**
     * Set by getCropUri each time a crop starts and read when the crop result comes back.
     */
    private Uri cropUri;

    /**
     * Gives null when the Uri cannot be opened, and BitmapFactory also gives null for a stream
     * that opens but does not decode; the stream is closed in either case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Asks a crop activity for a 1:1 image scaled to w by h and written as PNG to a fresh file
     * from getCropUri instead of returned in the Intent, which is why the crop case reads cropUri.
     */
    private void cropImageUri(Uri uri, int w, int h) {
        LogUtil.d(this, "cropImageUri", "uri = " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", w);
        intent.putExtra("outputY", h);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CROP);
    }

    private Uri getCropUri() {
        // A millisecond timestamp makes each crop file name new, e.g. user_head_crop_1234.png, so
        // a later crop does not overwrite an earlier file.
        String fileName = "user_head_crop_" + String.valueOf(System.currentTimeMillis()) + ".png";
        cropUri = Uri.parse("file:///sdcard/mtx/images/" + fileName);
        return cropUri;
    }

    private void uploadImage(final Bitmap bitmap, final String type) {
        // The listener keeps isUserheadUploading in step with the task; on failure an indefinite
        // Snackbar offers a retry that calls uploadImage again with the same bitmap and type.
        new UserheadUploadTask(bitmap, type, GlobalInfoManager.getUserInfo(this).getUserid(), new UserheadUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
                isUserheadUploading = true;
            }

            @Override
            public void onSuccess(String photo) {
                userheadPhoto = photo;
                isUserheadUploading = false;
                showShortToast("头像上传成功");
            }

            @Override
            public void onFailure() {
                isUserheadUploading = false;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.sv), "头像上传失败", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadImage(bitmap, type);
                    }
                });
                snackbar.show();
            }
        }).start(this);
    }
}
