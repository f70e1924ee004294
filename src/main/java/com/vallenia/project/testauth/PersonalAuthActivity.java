/*
 * Runs the personal verification screen. It fills the form from the user's stored details, fetches
 * plan prices, and lets the user pick or shoot a document photo that is cropped, shown and
 * uploaded in the background. Submitting checks each field and posts the form; after that succeeds
 * it opens a popup where the user picks a half-year or one-year plan and one of two payment paths.
 * The photo URL, the upload flag, the prices and the plan and payment choices are fields shared
 * across these callbacks. Payment results come back through a handler for one path and a broadcast
 * for the other, and either can set an OK result carrying auth=true and close the screen.
 */
package com.vallenia.project.testauth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.pay.Alipay;
import com.vallenia.project.pay.WechatPay;
import com.vallenia.project.task.UpBodyImageUploadTask;
import com.vallenia.project.testpersonalcenter.PersonalPayBean;
import com.vallenia.project.testpersonalcenter.RegularUtils;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAuthActivity extends BaseActivity {
    /**
     * Every camera capture is pointed at this same file, and the capture branch of
     * onActivityResult reads the photo back from here instead of from the returned intent.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_upbody_camera.jpg";
    /**
     * onActivityResult has no case for this code, so coming back from the permission screen starts
     * nothing and the user has to choose the photo source again.
     */
    private final int REQUEST_PERMISSION_CODE = 100;
    /**
     * These three codes are the only ones onActivityResult handles. The chain runs capture or
     * album, then crop, then decode and upload.
     */
    private final int REQUESTCODE_CAPTURE = 1;//相机
    private final int REQUESTCODE_ABLUM = 2;//相册
    private final int REQUESTCODE_CROP = 3;//裁剪
    private EditText et_name;
    private EditText et_telephone;
    private TextView et_card;
    private TextView tv_card_type;
    private EditText et_mailbox;
    private ImageView iv_images;
    private TextView tv_select_images;
    /**
     * URL of the document image. It is filled from the stored details or by a finished upload, and
     * submit refuses to post while it is empty.
     */
    private String photo;
    /**
     * Stays null until getPayData succeeds. The submit callback will not open the payment popup
     * while it is null.
     */
    private PersonalPayBean.AuthCostBean authCost;
    /**
     * Prices copied out of authCost for personalAuth to read. Only yearPrice is a String. A
     * discount of 0 means no discount, and the matching discount views are hidden.
     */
    private String yearPrice;
    private int yearDiscount;
    private int yearDiscountaPrice;
    private int halfPrice;
    private int halfDiscount;
    private int halfDiscountaPrice;
    /**
     * Set and cleared by the upload listener. While it is true, submit stops before any check or
     * request.
     */
    private boolean isPhotoUploading = false;//照片上传状态标识
    /**
     * Built once from the fixed capture path and passed as the camera's output file on every
     * capture.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Plan choice in the popup, yearly by default. It becomes the second argument of startPayAuth:
     * "1" when true, "0" when false.
     */
    private boolean isYear = true;
    /**
     * Replaced with a fresh file each time a crop starts. The crop intent asks for no returned
     * data, so the crop result is read back through this Uri.
     */
    private Uri cropUri;
    /**
     * true sends payment through WechatPay, false through Alipay. It is set from the popup's radio
     * group.
     */
    private boolean isPay = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private WxpayResultReceiver wxpayResultReceiver;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_personal_auth;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_name = (EditText) findViewById(R.id.et_name);
        tv_card_type = (TextView) findViewById(R.id.tv_card_type);
        et_card = (TextView) findViewById(R.id.et_card);
        iv_images = (ImageView) findViewById(R.id.iv_images);
        tv_select_images = (TextView) findViewById(R.id.tv_select_images);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_mailbox = (EditText) findViewById(R.id.et_mailbox);
        // Must come after the findViewById calls above, because its success callback writes
        // straight into these views.
        getAuthData();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        getPayData();
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("个人认证");
        iv_toolbar_back.setOnClickListener(v -> finish());
    }

    /**
     * Handles the submit button and both photo views, which open the same source dialog. Any other
     * id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
            case R.id.iv_images:
            case R.id.tv_select_images:
                showImageSelectDialog();
                break;
        }
    }

    public void getPayData() {
        // The request is skipped unless a user with a non-empty id is present. In that case
        // authCost stays null and submit never reaches the popup.
        if (GlobalInfoManager.getUserInfo(this) != null && !TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("type", "0");
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            // The user id goes in a uid header here, while the other two requests send it as a
            // userid form field.
            asyncHttpClient.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
            asyncHttpClient.get("http://test-mall.shop.example/mall/member/authBalance.html", requestParams, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The whole response is parsed, and every price is copied into fields so the
                    // popup reads them without going back to authCost.
                    PersonalPayBean personalPayBean = new Gson().fromJson(responseString, PersonalPayBean.class);
                    authCost = personalPayBean.getAuthCost();
                    yearPrice = authCost.getYearPrice();
                    yearDiscount = authCost.getYearDiscount();
                    yearDiscountaPrice = authCost.getYearDiscountaPrice();
                    halfPrice = authCost.getHalfPrice();
                    halfDiscount = authCost.getHalfDiscount();
                    halfDiscountaPrice = authCost.getHalfDiscountaPrice();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        }
    }

    public void getAuthData() {
        RequestParams requestParams = new RequestParams();
        // Unlike getPayData, this reads the user id with no null check, so it expects a logged-in
        // user.
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.shop.example/AndroidApi/mtx_user.php?m=authen_detail_content", requestParams, new ResponseHandler(this, true, "正在获取内容中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // The details sit under "data". If that key is missing, a JSONException leaves
                // this parser and no field is filled.
                JSONObject jsonObject = content.getJSONObject("data");
                PersonalAuthBean personalAuthBean = new Gson().fromJson(jsonObject.toString(), PersonalAuthBean.class);
                if (personalAuthBean != null) {
                    et_name.setText(personalAuthBean.getName());
                    // Puts the cursor after the prefilled name so typing continues at the end.
                    et_name.setSelection(et_name.getText().length());
                    et_card.setText(personalAuthBean.getCard());
                    // Keeps the stored image URL, so a user who already has a photo can pass the
                    // photo check in submit without uploading again.
                    photo = personalAuthBean.getImages();
                    ImageLoadUtil.setImageWithWhiteBg(photo, iv_images);
                    et_telephone.setText(personalAuthBean.getTelephone());
                    et_mailbox.setText(personalAuthBean.getMailbox());
                }
            }
        });
    }

    /**
     * Builds and shows the plan and payment popup. The popup is shown before its listeners and
     * texts are set, which still works because these are the same view objects it displays.
     */
    private void personalAuth() {
        View inflate = View.inflate(this, R.layout.person_auth_dialog, null);
        ImageView iv_close = inflate.findViewById(R.id.iv_close);
        ImageView iv_sure = inflate.findViewById(R.id.iv_sure);
        ImageView iv_un_bg = inflate.findViewById(R.id.iv_un_bg);
        TextView tv_half_price = inflate.findViewById(R.id.tv_half_price);
        TextView tv_half_year = inflate.findViewById(R.id.tv_half_year);
        ImageView iv_check_bg = inflate.findViewById(R.id.iv_check_bg);
        TextView tv_ayear_price = inflate.findViewById(R.id.tv_ayear_price);
        TextView tv_ayear_year = inflate.findViewById(R.id.tv_ayear_year);
        TextView tv_ayear_original = inflate.findViewById(R.id.tv_ayear_original);
        TextView tv_half_original = inflate.findViewById(R.id.tv_half_original);
        RelativeLayout ll_discount = inflate.findViewById(R.id.ll_discount);
        TextView tv_discount = inflate.findViewById(R.id.tv_discount);
        RelativeLayout ll_half_discount = inflate.findViewById(R.id.ll_half_discount);
        TextView tv_half_discount = inflate.findViewById(R.id.tv_half_discount);
        RadioGroup rg = inflate.findViewById(R.id.rg);
        // Takes the starting payment path from the radio button checked by default. If neither
        // listed id is checked, isPay keeps its earlier value, which is false at first.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb_weipay:
                isPay = true;
                break;
            case R.id.rb_alipay:
                isPay = false;
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_weipay:
                        isPay = true;
                        break;
                    case R.id.rb_alipay:
                        isPay = false;
                        break;
                }
            }
        });
        PopWindow window = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopAlert)
                .setView(inflate)
                .show();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the two flags to a call. WeChat plus yearly calls startPayAuth("0", "1"),
                // WeChat plus half-year calls ("0", "0"), and the same pairs go to Alipay with
                // alipayHanlder to get its result.
                if (isPay) {
                    if (isYear) {
                        new WechatPay(PersonalAuthActivity.this).startPayAuth("0", "1");
                    } else {
                        new WechatPay(PersonalAuthActivity.this).startPayAuth("0", "0");
                    }
                } else {
                    if (isYear) {
                        new Alipay(PersonalAuthActivity.this,alipayHanlder).startPayAuth("0", "1");
                    } else {
                        new Alipay(PersonalAuthActivity.this,alipayHanlder).startPayAuth("0", "0");
                    }
                }
                window.dismiss();
            }
        });
        // For example, with halfDiscountaPrice 60, halfDiscount 8 and halfPrice 75, the popup
        // shows "¥ 60", "原价75" and "8折". With halfDiscount 0 the discount row is hidden.
        tv_half_price.setText("¥ " + halfDiscountaPrice);
        // In the nonzero branch ll_half_discount is not touched, so it keeps the visibility the
        // layout gives it until a plan is tapped.
        if (halfDiscount == 0) {
            ll_half_discount.setVisibility(View.GONE);
        } else {
            tv_half_original.setVisibility(View.VISIBLE);
            tv_half_original.setText("原价" + halfPrice);
            tv_half_discount.setText(halfDiscount + "折");
        }
        // Fills the yearly block the same way. Yearly starts selected, so its discount row is made
        // visible when a discount exists.
        tv_ayear_price.setText("¥ " + yearDiscountaPrice);
        if (yearDiscount == 0) {
            ll_discount.setVisibility(View.GONE);
        } else {
            ll_discount.setVisibility(View.VISIBLE);
            tv_ayear_original.setText("原价" + yearPrice);
            tv_discount.setText(yearDiscount + "折");
            tv_ayear_original.setVisibility(View.VISIBLE);
        }
        // Selecting half-year swaps the check images and colours, hides the yearly discount row,
        // shows the half-year discount views only when halfDiscount is nonzero, and sets isYear to
        // false.
        iv_un_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_un_bg.setImageResource(R.mipmap.ic_auth_pay_select);
                iv_check_bg.setImageResource(R.mipmap.ic_auth_pay_unselect);
                tv_half_price.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_half_year.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_half_original.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_price.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_year.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_original.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ll_discount.setVisibility(View.GONE);
                if (halfDiscount == 0) {
                    tv_half_original.setVisibility(View.GONE);
                    ll_half_discount.setVisibility(View.GONE);
                } else {
                    tv_half_original.setVisibility(View.VISIBLE);
                    ll_half_discount.setVisibility(View.VISIBLE);
                }
                isYear = false;
            }
        });
        // Mirrors the half-year handler for the yearly plan and sets isYear back to true.
        iv_check_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_un_bg.setImageResource(R.mipmap.ic_auth_pay_unselect);
                iv_check_bg.setImageResource(R.mipmap.ic_auth_pay_select);
                tv_half_price.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_half_year.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_half_original.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tv_ayear_price.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_year.setTextColor(getResources().getColor(R.color.colorCheck));
                tv_ayear_original.setTextColor(getResources().getColor(R.color.colorCheck));
                ll_half_discount.setVisibility(View.GONE);
                if (yearDiscount == 0) {
                    tv_ayear_original.setVisibility(View.GONE);
                    ll_discount.setVisibility(View.GONE);
                } else {
                    ll_discount.setVisibility(View.VISIBLE);
                    tv_ayear_original.setVisibility(View.VISIBLE);
                }
                isYear = true;
            }
        });
    }

    private void submit() {
        // Checked first, so a photo still uploading blocks the submit before any field is read.
        if (isPhotoUploading) {
            showShortToast("正在上传证件照片，请稍候再试");
            return;
        }
        //设置时间格式
        SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        //当前时间
        dfs.format(new Date());
        Date str = new Date();
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.MONTH, 6);
        Date time = instance.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.format(time);
        // The empty-field checks run in screen order: name, card, photo, telephone, mailbox. The
        // first empty one shows its toast and ends submit.
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast("请输入姓名");
            return;
        }
        String card = et_card.getText().toString();
        if (TextUtils.isEmpty(card)) {
            showShortToast("请输入身份证号");
            return;
        }
        if (TextUtils.isEmpty(photo)) {
            showShortToast("请上传证件图片");
            return;
        }
        String telephone = et_telephone.getText().toString();
        if (TextUtils.isEmpty(telephone)) {
            showShortToast("请输入电话号码");
            return;
        }
        String mailbox = et_mailbox.getText().toString();
        if (TextUtils.isEmpty(mailbox)) {
            showShortToast("请输入邮箱号");
            return;
        }
        // The format checks run only after every field is non-empty, so an empty field is always
        // reported before a badly formed one.
        if (!RegularUtils.isLegalId(card)) {
            showShortToast("请输入正确的身份证号");
            return;
        }
        if (!RegularUtils.isMobileNum(telephone)) {
            showShortToast("请输入正确的电话号码");
            return;
        }
        if (!RegularUtils.isEmail(mailbox)) {
            showShortToast("请输入正确的邮箱号");
            return;
        }
        // The card type is sent exactly as the label shows it.
        String card_type = tv_card_type.getText().toString();
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        requestParams.put("name", name);
        requestParams.put("card_type", card_type);
        requestParams.put("card", card);
        requestParams.put("images", photo);
        requestParams.put("telephone", telephone);
        requestParams.put("mailbox", mailbox);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        // The form is saved first, and the payment popup can only open from this success callback.
        AsyncHttpClientUtil.post(this, "https://api.shop.example/AndroidApi/mtx_user.php?m=authen_detail_add", requestParams, new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // When the prices are not loaded, the form has already been posted, but the popup
                // waits for another tap on submit, which posts the form again.
                if (authCost == null) {
                    showShortToast("正在获取认证价格中,请稍候再点击提交...");
                    return;
                }
                personalAuth();
            }
        });
    }

    //选择图片来源：相册或相机
    private void showImageSelectDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice closes the dialog before starting its flow, so the dialog is not
                // left open behind the picker or the camera.
                dialog.dismiss();
                openAlbum();
            }
        });
        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });
        dialog.setTitle("选择图片");
        dialog.setContentView(view);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //打开相册
    private void openAlbum() {
        PermissionChecker checker = new PermissionChecker(this);
        // When the read permission is missing, the permission screen is started instead of the
        // picker. Its result code has no handler here.
        if (checker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionsActivity.startActivityForResult(this, "读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            //打开相册
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUESTCODE_ABLUM);
        }
    }

    private void openCamera() {
        PermissionChecker checker = new PermissionChecker(this);
        boolean isLackPermissions_camera = checker.isLackPermissions(Manifest.permission.CAMERA);
        // Both permissions are needed for the camera. If either is missing, both are requested
        // together.
        boolean isLackPermissions_sdcard = new PermissionChecker(this).isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isLackPermissions_camera || isLackPermissions_sdcard) {
            PermissionsActivity.startActivityForResult(this, "照相机或读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            //调用系统相机
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to imageUri, which is why the capture branch crops
            // imageUri and does not read the returned data.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            //启动相机程序
            startActivityForResult(intentCamera, REQUESTCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped, including a cancelled picker, camera or
        // crop.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUESTCODE_CAPTURE://拍照
                //得到了照片 imageUri
                cropImageUri(imageUri, 400, 400);
                break;
            case REQUESTCODE_ABLUM://相册获取
                // An album result with no content Uri is ignored without a message.
                if (data.getData() != null) {
                    cropImageUri(data.getData(), 400, 400);
                }
                break;
            case REQUESTCODE_CROP://裁剪之后的操作    data : null
                if (cropUri != null) {
                    // The bitmap is null when the crop file cannot be opened or decoded. The user
                    // then sees a toast and no upload starts.
                    Bitmap bitmap = decodeUriAsBitmap(cropUri);
                    if (bitmap == null) {
                        showShortToast("图片获取失败");
                        break;
                    }
                    String imageType = FileUtil.getImageType(this, cropUri);
                    // The preview is shown before the upload finishes, so the image on screen can
                    // differ from photo until onSuccess runs.
                    iv_images.setImageBitmap(bitmap);
                    uploadImage(bitmap, imageType);
                }
                break;
        }
    }

    /**
     * 裁剪图片
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        // Asks the system crop activity for a 1:1 crop scaled to outputX×outputY. The PNG is
        // written to a new file from getCropUri, and return-data is false, so the result comes
        // back as a file, not as intent data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //裁剪宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后的大小
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CROP);
    }

    private Uri getCropUri() {
        // The name uses the current millisecond time, so each crop writes its own file and cropUri
        // always points at the newest one.
        String outputPath = "upbody_crop_" + (System.currentTimeMillis()) + ".png";
        cropUri = Uri.parse("file:///sdcard/mtx/images/" + outputPath);
        return cropUri;
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap;
        // try-with-resources closes the stream. An IOException yields null, and decodeStream
        // itself returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    //上传图片
    private void uploadImage(Bitmap bitmap, String imageType) {
        // The listener keeps isPhotoUploading in step with the task. A failure clears the flag but
        // leaves photo at its earlier value, which may still be the stored URL.
        UpBodyImageUploadTask task = new UpBodyImageUploadTask(bitmap, imageType, GlobalInfoManager.getUserInfo(this).getUserid(), new UpBodyImageUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
                isPhotoUploading = true;
            }

            @Override
            public void onSuccess(String imageUrl) {
                // Only a successful upload replaces photo, and that value is what submit sends as
                // "images".
                photo = imageUrl;
                isPhotoUploading = false;
                showShortToast("照片上传成功");
            }

            @Override
            public void onFailure() {
                isPhotoUploading = false;
            }
        });
        task.start(this);
    }

    /**
     * 支付完成之后是否关闭当前界面
     */
    private Handler alipayHanlder = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final String resultCode = (String) msg.obj;
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultCode, "6001")) {
                    return;
                }
                String payMessage;
                if (TextUtils.equals(resultCode, "9000")) {
                    payMessage = "支付成功";
                } else {
                    payMessage = "支付失败";
                }
                final MaterialDialog dialog = new MaterialDialog(PersonalAuthActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                // On dismiss, 9000 finishes the screen through finishActivityAfterPay(true), and
                // any other code shows the failure toast. 6001 never gets this far because of the
                // early return.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (TextUtils.equals(resultCode, "9000")) {
                            finishActivityAfterPay(true);
                        } else if (!TextUtils.equals(resultCode, "6001")){
                            finishActivityAfterPay(false);
                        }
                    }
                });
                dialog.setTitle("支付宝支付结果")
                        .setMessage(payMessage)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                personalAfterPay();
                            }
                        });
                dialog.show();
            }
        }
    };

    /**
     * 支付完成关闭
     */
    private void finishActivityAfterPay(boolean isSuccess) {
        // Success closes the screen without setting a result here. Failure only shows a toast and
        // leaves the form open.
        if (isSuccess) {
            finish();
        } else {
            showShortToast("支付失败");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册接收消息广播
        registerMessageReceiver();
        // The receiver is registered before super.onCreate, and onDestroy unregisters it, so the
        // pair covers the whole life of the activity.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    /**
     * A broadcast must carry exactly this action for WxpayResultReceiver to act on it.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.vallenia.project.testauth.PersonalAuthActivity.MESSAGE_RECEIVED_ACTION";

    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // The high priority only matters for ordered broadcasts. On Android 13 and later the
        // receiver is registered not exported, so broadcasts from other apps are not delivered to
        // it.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxpayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxpayResultReceiver, filter);
        }
    }

    class WxpayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // 获取消息内容
                int errorCode = intent.getIntExtra("errorcode", 1);
                if (errorCode == 0) {
                    personalAfterPay();
                }
            }
        }
    }

    /**
     * Returns auth=true with RESULT_OK to the caller and closes the screen. Both the broadcast
     * path and the Alipay dialog's confirm button end here.
     */
    private void personalAfterPay() {
        Intent intent = new Intent();
        intent.putExtra("auth", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
