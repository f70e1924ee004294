/*
 * Edits the signed-in user's profile. The form is filled from the cached user info in
 * GlobalInfoManager, and the follow, fan, interview and visit counts are fetched again from the
 * server each time the screen resumes. A new head image comes from the album or the camera, goes
 * through a crop activity into a fresh file, is decoded and shown, and is uploaded by
 * UserheadUploadTask, which stores the returned path in userheadPhoto. Saving checks the required
 * fields, posts the form (cached values fill empty optional fields), stores the returned user in
 * memory and on disk, then finishes. isUserheadUploading gates saving, and iscard, read from the
 * cached user, decides whether the website field can be edited.
 */
package com.vallenia.project.testpersonalcenter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.task.UserheadUploadTask;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testuser.UserFriendListActivity2;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.ui.login.EmailBoundActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.my.InterestTagSelectActivity;
import com.vallenia.project.ui.my.SpecialtySelectActivity;
import com.vallenia.project.ui.settings.ModifyEmailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心--个人信息
 */
public class PersonalInfoActivity extends BaseActivity {

    /**
     * Bound in initUi. The EditText fields are typed into directly, while the TextView fields are
     * filled by pickers or by other screens' results.
     */
    private RoundedImageView iv_head;
    private EditText et_username;
    private TextView tv_sex;
    private TextView tv_characte;
    private TextView tv_groups;
    private TextView tv_email;
    private EditText et_phone;
    private EditText et_website;

    /*
    * 用户个人信息
    * */
    private TextView tv_attention_num;
    /**
     * Filled only by updateUserInfo's response; an empty or missing count is shown as "0".
     */
    private TextView tv_fans_num;
    private TextView tv_interview_num;
    private TextView tv_visit_num;

    /**
     * Opens the specialty picker on both click and focus; see initAction.
     */
    private LinearLayout layout_characte;
    private LinearLayout layout_website;

    /**
     * Request codes 10, 1, 2, 3 and 4, plus REQUEST_PERMISSION_CODE (100), share
     * onActivityResult's switch, so they must stay distinct.
     */
    private final int REQUESTCODE_SELECT_TAG = 10;

    private  final int REQUESTCODE_CAPTURE = 1; //拍照
    private final int REQUESTCODE_ABLUM = 2; //相册
    private final int REQUESTCODE_CROP = 3; //裁剪
    private final int REQUESTCODE_SELECT_SPECIALTY = 4;//选择专长

    /**
     * The output file of the most recent crop request. getCropUri sets it just before the crop
     * starts, and the REQUESTCODE_CROP branch reads it back.
     */
    private Uri cropUri;
    /**
     * Referring to IMAGE_FILE_LOCATION before its declaration is legal: static fields are
     * initialized when the class loads, before any instance field initializer runs.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Fixed path, so each camera capture overwrites the previous one.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_userhead_camera.jpg";//默认拍照图片全路径名

    /**
     * 是否正在上传用户头像
     */
    private boolean isUserheadUploading = false;

    //认证提示框
    private AuthDialogUtils authDialog;
    /**
     * Auth state copied from the cached user in initViewData. "3" and "4" unlock the website field
     * on click; every other value shows the auth prompt.
     */
    private String iscard;

    private NestedScrollView sv;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initToolbar() {

    }

    /**
     * Views must be bound before initViewData runs, because it writes the cached user's values
     * into them.
     */
    @Override
    protected void initUi(Bundle savedInstanceState) {
        iv_head = (RoundedImageView) findViewById(R.id.iv_head);
        et_username = (EditText) findViewById(R.id.et_username);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_characte = (TextView) findViewById(R.id.tv_characte);
        tv_groups = (TextView) findViewById(R.id.tv_groups);
        tv_email = (TextView) findViewById(R.id.tv_email);
        et_website = (EditText) findViewById(R.id.et_website);

        tv_attention_num = (TextView) findViewById(R.id.tv_attention_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_interview_num = (TextView) findViewById(R.id.tv_interview_num);
        tv_visit_num = (TextView) findViewById(R.id.tv_visit_num);

        layout_characte = (LinearLayout) findViewById(R.id.layout_characte);
        layout_website = (LinearLayout) findViewById(R.id.layout_website);
        sv = (NestedScrollView) findViewById(R.id.sv);

        authDialog = new AuthDialogUtils(PersonalInfoActivity.this);

        initViewData();
    }

    @Override
    protected void initData() {
        //获取认证信息
        authDialog.getAuthData();
    }

    /**
     * The focus and click listeners build the same intent. The picked value returns under
     * REQUESTCODE_SELECT_SPECIALTY and is written into tv_characte.
     */
    @Override
    protected void initAction() {
        /**
         * 点击专长跳转至专长选择页
         */
        layout_characte.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String specialty = tv_characte.getText().toString();
                    Intent intent = new Intent(PersonalInfoActivity.this, SpecialtySelectActivity.class);
                    intent.putExtra("specialty", specialty);
                    startActivityForResult(intent, REQUESTCODE_SELECT_SPECIALTY);
                }
            }
        });
        layout_characte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String specialty = tv_characte.getText().toString();
                Intent intent = new Intent(PersonalInfoActivity.this, SpecialtySelectActivity.class);
                intent.putExtra("specialty", specialty);
                startActivityForResult(intent, REQUESTCODE_SELECT_SPECIALTY);
            }
        });
    }

    /**
     * Dispatches clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // While a head upload is running, an indefinite Snackbar offers to submit anyway. That
            // submit sends userheadPhoto as it stands, which is the previous upload's path or null
            // (null falls back to the cached portrait).
            case R.id.tv_save://修改个人信息并保存
                if (isUserheadUploading) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.sv), "正在上传头像，此时提交可能造成头像修改失败", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("仍然提交", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit();
                        }
                    });
                    snackbar.show();
                } else {
                    submit();
                }
                break;

            case R.id.iv_head://修改头像
                showImageSelectDialog();
                break;
            case R.id.layout_sex://选择性别
                // The dialog writes the chosen sex straight into tv_sex, which submit later reads.
                SelectPopDialog.SelectSex(PersonalInfoActivity.this, tv_sex);
                break;

            case R.id.layout_groups://添加兴趣标签
                // The current tag text goes out as the "tag" extra. The picker's "tag" result
                // replaces tv_groups in onActivityResult.
                String tag = tv_groups.getText().toString();
                Intent intent3 = new Intent(PersonalInfoActivity.this, InterestTagSelectActivity.class);
                intent3.putExtra("tag", tag);
                startActivityForResult(intent3, REQUESTCODE_SELECT_TAG);
                break;

            case R.id.layout_email://绑定邮箱
                // An empty cached email leads to binding and a non-empty one to modifying.
                // onResume copies the cached email back into tv_email on return.
                if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getEmail())) {
                    Intent intentEmail = new Intent(PersonalInfoActivity.this, EmailBoundActivity.class);
                    startActivity(intentEmail);
                } else {
                    Intent intentEmail2 = new Intent(PersonalInfoActivity.this, ModifyEmailActivity.class);
                    startActivity(intentEmail2);
                }
                break;

            case R.id.et_website:
                // "1", "2" and any unlisted value show the auth prompt and lock the field against
                // focus and long-click. "3" and "4" unlock it and move focus into it. Unlike
                // initViewData, "10" is not listed here, so it takes the default branch.
                switch (iscard) {
                    case "1":
                        authDialog.alertAuthDialog("您尚未认证，认证后才可以填写网址，是否去认证？", 100);
                        et_website.setLongClickable(false);
                        et_website.setFocusable(false);
                        break;
                    case "2":
                        et_website.setFocusable(false);
                        et_website.setLongClickable(false);
                        authDialog.alertAuthDialog("您尚未认证，认证后才可以填写网址，是否去认证？", 100);
                        break;
                    case "3":
                        et_website.setFocusable(true);
                        et_website.requestFocus();
                        et_website.setLongClickable(true);
                        break;
                    case "4":
                        et_website.setFocusable(true);
                        et_website.requestFocus();
                        et_website.setLongClickable(true);
                        break;
                    default:
                        authDialog.alertAuthDialog("您尚未认证，认证后才可以填写网址，是否去认证？", 100);
                        et_website.setLongClickable(false);
                        et_website.setFocusable(false);
                        break;
                }
                break;

            // The four count rows differ only in the title extra. Each opens the same list screen
            // for the cached user's id, or opens login when no user is cached.
            case R.id.ll_attention_num://关注——列表页
                if (GlobalInfoManager.getUserInfo(this) == null) {
                    startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
                } else {
                    Intent intent4 = new Intent(PersonalInfoActivity.this, UserFriendListActivity2.class);
                    intent4.putExtra("userid", GlobalInfoManager.getUserInfo(this).getUserid());
                    intent4.putExtra("title", "关注");
                    intent4.putExtra("username", "我");
                    startActivity(intent4);
                }
                break;
            case R.id.ll_fans_num://粉丝——列表页
                if (GlobalInfoManager.getUserInfo(this) == null) {
                    startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
                } else {
                    Intent intent5 = new Intent(PersonalInfoActivity.this, UserFriendListActivity2.class);
                    intent5.putExtra("userid", GlobalInfoManager.getUserInfo(this).getUserid());
                    intent5.putExtra("title", "粉丝");
                    intent5.putExtra("username", "我");
                    startActivity(intent5);
                }
                break;
            case R.id.ll_interview_num://受访——列表页
                if (GlobalInfoManager.getUserInfo(this) == null) {
                    startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
                } else {
                    Intent intent6 = new Intent(PersonalInfoActivity.this, UserFriendListActivity2.class);
                    intent6.putExtra("userid", GlobalInfoManager.getUserInfo(this).getUserid());
                    intent6.putExtra("title", "受访");
                    intent6.putExtra("username", "我");
                    startActivity(intent6);
                }
                break;
            case R.id.ll_visit_num://访问——列表页
                if (GlobalInfoManager.getUserInfo(this) == null) {
                    startActivity(new Intent(PersonalInfoActivity.this, LoginActivity.class));
                } else {
                    Intent intent7 = new Intent(PersonalInfoActivity.this, UserFriendListActivity2.class);
                    intent7.putExtra("userid", GlobalInfoManager.getUserInfo(this).getUserid());
                    intent7.putExtra("title", "访问");
                    intent7.putExtra("username", "我");
                    startActivity(intent7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks username, sex, specialty and interest tags in that order. The first empty one shows a
     * toast and stops the submit.
     */
    private void submit() {
        // 验证昵称
        String username = et_username.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showShortToast("请填写用户名");
            return;
        }

        // 验证性别
        String sex = tv_sex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            showShortToast("请选择性别");
            return;
        }

        // 验证专长
        String characte = tv_characte.getText().toString();
        if (TextUtils.isEmpty(characte)) {
            showShortToast("请选择专长");
            return;
        }

        String groupsText = tv_groups.getText().toString();
        // Splits on commas, so "a,b" becomes ["a","b"]. An empty text is rejected by the next
        // check before the array is used.
        String[] interestTag = groupsText.split(",");
        if (TextUtils.isEmpty(groupsText)) {
            showShortToast("请选择兴趣标签");
            return;
        }

        String phone = et_phone.getText().toString();
        String email = tv_email.getText().toString();
        String website = et_website.getText().toString();

        RequestParams params = new RequestParams();
        // These three values come from the cached user, not from the form, so they are sent back
        // unchanged.
        params.put("userid", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getUserid());
        params.put("iswatermark", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getIswatermark());
        params.put("watermark_name", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getWatermark_name());
        params.put("nickname", username);// 设置用户名
        params.put("characte", characte);// 设置专业
        params.put("groups", interestTag);
        params.put("sex", sex);// 设置性别
        // Prefers the path returned by the latest successful head upload and falls back to the
        // cached portrait.
        if (!TextUtils.isEmpty(userheadPhoto)) {
            params.put("portrait", userheadPhoto);
        } else {
            params.put("portrait", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getPortrait());
        }
        if (!TextUtils.isEmpty(website)) {
            params.put("website", website.contains("http") ? website : ("http://" + website));// 设置官网
        } else {
            params.put("website", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getWebsite());
        }
        // For phone and email, as for website, an emptied field sends the cached value rather than
        // an empty string.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
        } else {
            params.put("phone", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getPhone());
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        } else {
            params.put("email", GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getEmail());
        }

        AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/user.php?m=modify", params, new ResponseHandler(this, true, "提交中...") {

            @Override
            protected void OnSuccessContentParse(JSONObject responseContent) throws JSONException {
                JSONObject json = responseContent.getJSONObject("data");
                // The "data" object is parsed as a LoginUserInfoDelegate and converted to
                // LoginUserInfo.
                LoginUserInfo info = new Gson().fromJson(json.toString(), LoginUserInfoDelegate.class).toLoginUserInfo();

                // The memory cache is updated before finish(), so screens resumed afterwards read
                // the new profile.
                GlobalInfoManager.setUserInfo(PersonalInfoActivity.this,info);// 缓存至内存

                GlobalInfoManager.saveLocalUserInfo(PersonalInfoActivity.this,info);//保存至本地

                PersonalInfoActivity.this.finish();
            }
        });
    }

    private void showImageSelectDialog() {
        // Each option dismisses the dialog before launching the album or the camera.
        final MaterialDialog dialog = new MaterialDialog(this);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        contentView.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAlbum();
            }
        });
        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });

        dialog.setTitle("选择图片");
        dialog.setContentView(contentView);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 权限申请返回值
     */
    private final int REQUEST_PERMISSION_CODE = 100;

    /**
     * 开启相册
     */
    private void openAlbum() {
        Intent intent;
        // Without read permission it only opens PermissionsActivity with code 100.
        // onActivityResult has no case for 100, so after granting, the user has to choose the
        // album again.
        PermissionChecker checker = new PermissionChecker(this);
        if (checker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionsActivity.startActivityForResult(PersonalInfoActivity.this, "读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, this.REQUESTCODE_ABLUM);
        }
    }

    /**
     * 开启相机
     */
    private void openCamera() {
        Intent intent;
        // Same permission flow as openAlbum, for the camera.
        PermissionChecker checker = new PermissionChecker(this);
        if (checker.isLackPermissions(Manifest.permission.CAMERA)) {
            PermissionsActivity.startActivityForResult(PersonalInfoActivity.this, "照相机", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to the fixed imageUri file, so the capture result
            // needs nothing from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, this.REQUESTCODE_CAPTURE);
        }
    }


    /**
     * Drives the head-image pipeline: capture or album pick leads to a 400x400 crop, and the crop
     * result leads to decode, display and upload. It also applies the specialty and tag picker
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing. The later branches therefore only read data
        // after a successful result.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUESTCODE_CAPTURE:
                // The camera branch crops the file the camera wrote to imageUri.
                cropImageUri(imageUri, 400, 400);
                break;
            case REQUESTCODE_ABLUM:
                if (data.getData() != null) {
                    // The picked content URI is handed to the cropper directly, and imageUri
                    // keeps pointing at the camera file.
                    cropImageUri(data.getData(), 400, 400);
                }
                break;
            case REQUESTCODE_CROP:
                if (cropUri != null) {
                    // Decodes from the file the crop activity wrote, not from the result intent,
                    // because the crop was started with return-data false.
                    Bitmap bitmap = decodeUriAsBitmap(cropUri);

                    // The image type is derived from the crop file and passed along to the upload
                    // task.
                    String type = FileUtil.getImageType(this, cropUri);

                    iv_head.setImageBitmap(bitmap);
                    uploadImage(bitmap, type);
                }
                break;
            case REQUESTCODE_SELECT_SPECIALTY://选择专长
                // The picker screens return their selection under the same extra names they were
                // started with.
                String specialty = data.getStringExtra("specialty");
                tv_characte.setText(specialty);
                break;
            case REQUESTCODE_SELECT_TAG://选择兴趣标签
                String tag = data.getStringExtra("tag");
                tv_groups.setText(tag);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the URI through the content resolver and decodes it. Returns null when the URI cannot
     * be opened. The stream is closed in finally whether or not decoding succeeds.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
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
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to outputX by outputY, which is 400x400
     * from both callers. The result is written as PNG to a new file instead of being returned in
     * the intent.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        LogUtil.d(this, "cropImageUri", "uri = " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // getCropUri also stores the new URI in cropUri, which the REQUESTCODE_CROP branch depends
        // on.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, this.REQUESTCODE_CROP);
    }

    private Uri getCropUri() {
        // The millisecond timestamp gives each crop its own file, such as
        // user_head_crop_<millis>.png, so a new crop never overwrites the image an earlier upload
        // was taken from.
        String fileName = "user_head_crop_" + String.valueOf(System.currentTimeMillis()) + ".png";
        cropUri = Uri.parse("file:///sdcard/mtx/images/" + fileName);
        return cropUri;
    }

    /**
     * Null until an upload succeeds. Each later success replaces it with the newest path.
     */
    private String userheadPhoto;

    /**
     * The bitmap and type are final so the listener can capture them. The retry Snackbar resends
     * exactly the same image. isUserheadUploading is true between onStart and either onSuccess or
     * onFailure.
     */
    private void uploadImage(final Bitmap bitmap, final String type) {
        new UserheadUploadTask(bitmap, type, GlobalInfoManager.getUserInfo(PersonalInfoActivity.this).getUserid(), new UserheadUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
                isUserheadUploading = true;
            }

            @Override
            public void onSuccess(String path) {
                userheadPhoto = path;// 保存头像标识
                isUserheadUploading = false;
                showShortToast("头像上传成功");
            }

            @Override
            public void onFailure() {
                isUserheadUploading = false;
                Snackbar snackbar = Snackbar.make(findViewById(R.id.sv), "头像上传失败", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadImage(bitmap, type);
                    }
                });
                snackbar.show();
            }
        }).start(PersonalInfoActivity.this);
    }

    /**
     * Runs every time the screen becomes visible, including on return from the email screens.
     * updateUserInfo is asynchronous, so tv_email is set from the cache as it stands before the
     * response arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
        if (!TextUtils.equals(GlobalInfoManager.getUserInfo(this).getEmail(), "")) {
            tv_email.setText(GlobalInfoManager.getUserInfo(this).getEmail());
        }
    }

    /**
     * Nickname and phone are set only when they differ from "", so the layout's defaults stay in
     * place otherwise. The other fields are copied as they are. iscard then sets the website
     * field's focusability: "1" also blocks long-click, and "3", "4" and "10" make it focusable.
     */
    private void initViewData() {
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo != null) {
            ImageLoadUtil.setImageWithWhiteBg(userInfo.getPortrait(), iv_head);

            if (!TextUtils.equals(userInfo.getNickname(), "")) {
                et_username.setText(userInfo.getNickname());
            }

            if (!TextUtils.equals(userInfo.getPhone(), "")) {
                et_phone.setText(userInfo.getPhone());
            }

            tv_groups.setText(userInfo.getGroups());
            tv_sex.setText(userInfo.getSex());

            tv_characte.setText(userInfo.getCharacte());
            et_website.setText(userInfo.getWebsite());

            iscard = userInfo.getIscard();
            switch (iscard) {
                case "1":
                    et_website.setLongClickable(false);
                    et_website.setFocusable(false);
                    break;
                case "2":
                    et_website.setFocusable(false);
                    break;
                case "3":
                    et_website.setFocusable(true);
                    break;
                case "4":
                    et_website.setFocusable(true);
                    break;
                case "10":
                    et_website.setFocusable(true);
                    break;
                default:
                    et_website.setFocusable(false);
                    break;
            }
        }

        // Puts the cursor after the cached nickname. A five-character name gets selection index 5.
        et_username.requestFocus();
        et_username.setSelection(et_username.getText().length());
    }

    /**
     * Posts only the user id. The loading indicator is shown on start and dismissed on finish.
     * Each count is written into its view, and the response is then merged into the in-memory
     * user.
     */
    private void updateUserInfo() {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/user.php?m=change", params, new ResponseHandler(this, false, "") {

            @Override
            public void onStart() {
                showLoadingIndicator("获取个人信息中...");
            }

            @Override
            protected void OnSuccessContentParse(JSONObject responseContent) throws JSONException {
                JSONObject jsonObject = responseContent.getJSONObject("data");

                LoginUserInfoDelegate userInfoDelegate = new Gson().fromJson(jsonObject.toString(), LoginUserInfoDelegate.class);
                // TextUtils.isEmpty treats both null and "" as empty, so a missing count field
                // also shows "0".
                if (TextUtils.isEmpty(userInfoDelegate.getFollow())) {
                    tv_attention_num.setText("0");
                } else {
                    tv_attention_num.setText(userInfoDelegate.getFollow());
                }
                if (TextUtils.isEmpty(userInfoDelegate.getFollow_fans())) {
                    tv_fans_num.setText("0");
                } else {
                    tv_fans_num.setText(userInfoDelegate.getFollow_fans());
                }
                if (TextUtils.isEmpty(userInfoDelegate.getRespondents())) {
                    tv_interview_num.setText("0");
                } else {
                    tv_interview_num.setText(userInfoDelegate.getRespondents());
                }
                if (TextUtils.isEmpty(userInfoDelegate.getVisit_number())) {
                    tv_visit_num.setText("0");
                } else {
                    tv_visit_num.setText(userInfoDelegate.getVisit_number());
                }

                // Runs after the counts are displayed, so the screen and the cache show the same
                // response.
                GlobalInfoManager.updateUserInfo(PersonalInfoActivity.this,userInfoDelegate);//更新内存信息
            }

            @Override
            public void onFinish() {
                dismissLoadingIndicator();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The head-image folder is removed only when the screen is destroyed, before the base
        // class tears down.
        FileUtil.deleteUserHeadDicFiles();// 删除头像文件夹
        super.onDestroy();
    }
}
