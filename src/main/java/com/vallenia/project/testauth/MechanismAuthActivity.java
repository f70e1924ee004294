/*
 * Collects an organisation's certification details (contact name, phone, email, licence name and
 * number, licence photo, introduction), submits them, and then takes payment for the
 * certification. At start, initUi prefills the form from previously saved data and initData
 * fetches the half-year and yearly prices into fields that the payment dialog reads later. The
 * licence photo goes from camera or album, through a 400x400 crop, to decoding and upload; the
 * returned URL is kept in photo, and submit refuses to run while an upload is in progress. After a
 * successful submit, mechanismAuth shows the plan and payment dialog. The Alipay result comes back
 * through alipayHanlder and the WeChat result through a broadcast receiver; both paths end in
 * mechanismAfterPay, which returns RESULT_OK to the caller and closes the screen.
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构认证
 */

public class MechanismAuthActivity extends BaseActivity {

    /**
     * Form inputs bound in initUi, filled by getAuthData and read and validated by submit.
     */
    private EditText et_name;
    private EditText et_telephone;
    private EditText et_mailbox;
    private EditText et_license_name;
    private EditText et_license_number;
    private ImageView iv_license_images;
    private EditText et_introduce;
    /**
     * Request codes that onActivityResult switches on; the capture and album results both lead
     * into the crop request, whose result starts the upload.
     */
    private final int REQUEST_PERMISSION_CODE = 100; // 请求权限(手机文件和照相机)
    private final int REQUESTCODE_CAPTURE = 1; // 拍摄
    private final int REQUESTCODE_ABLUM = 2; // 相册
    private final int REQUESTCODE_CROP = 3; // 裁剪
    /**
     * Set by the upload task's onStart and cleared on success or failure, so submit cannot send a
     * stale or empty photo URL while an upload is in progress.
     */
    private boolean isPhotoUploading = false; // 图片是否在上传中
    /**
     * Remote URL of the licence image, either restored from saved data or returned by the upload;
     * submit rejects the form while it is empty.
     */
    private String photo;
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_upbody_camera.jpg";
    /**
     * Fixed file the camera writes its full-size shot to through EXTRA_OUTPUT; onActivityResult
     * then crops from this URI, not from the result intent.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION); // 照相机的图片路径
    /**
     * Replaced by getCropUri each time a crop starts, and read back when the crop result arrives
     * to decode the cropped file.
     */
    private Uri cropUri;
    /**
     * Selected plan in the payment dialog: true means yearly (the default tile) and false means
     * half-year; it becomes the second argument "1" or "0" of startPayAuth.
     */
    private boolean isYear = true;

    @Override
    protected void initAction() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_name = (EditText) findViewById(R.id.et_name);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_mailbox = (EditText) findViewById(R.id.et_mailbox);
        et_license_name = (EditText) findViewById(R.id.et_license_name);
        et_license_number = (EditText) findViewById(R.id.et_license_number);
        iv_license_images = (ImageView) findViewById(R.id.iv_license_images);
        et_introduce = (EditText) findViewById(R.id.et_introduce);
        getAuthData();
    }

    @Override
    protected void initData() {
        getPayData();
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("机构认证");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_mechanism_auth;
    }

    /**
     * Routes clicks by view id: both the select-images text and the licence image open the picker
     * dialog, and the submit button runs validation and upload.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_images://选择图片
                showImageSelectDialog();
                break;
            case R.id.iv_license_images:
                showImageSelectDialog();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * Pricing filled asynchronously by getPayData; authCost stays null until that response
     * arrives, and submit checks it before opening the payment dialog. A discount of 0 means no
     * discount is shown.
     */
    private PersonalPayBean.AuthCostBean authCost;
    private String yearPrice;
    private int yearDiscount;
    private int yearDiscountaPrice;
    private int halfPrice;
    private int halfDiscount;
    private int halfDiscountaPrice;

    /**
     * Builds and shows the payment dialog: two plan tiles with discount labels, a radio group
     * choosing the payment channel, and a confirm button that starts payment with the chosen
     * channel and plan.
     */
    private void mechanismAuth() {
        View view = View.inflate(this, R.layout.person_auth_dialog, null);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ImageView ivSure = (ImageView) view.findViewById(R.id.iv_sure);
        final ImageView iv_un_bg = (ImageView) view.findViewById(R.id.iv_un_bg);
        final TextView tv_half_price = (TextView) view.findViewById(R.id.tv_half_price);
        final TextView tv_half_year = (TextView) view.findViewById(R.id.tv_half_year);
        final ImageView iv_check_bg = (ImageView) view.findViewById(R.id.iv_check_bg);
        final TextView tv_ayear_price = (TextView) view.findViewById(R.id.tv_ayear_price);
        final TextView tv_ayear_year = (TextView) view.findViewById(R.id.tv_ayear_year);
        final TextView tv_ayear_original = (TextView) view.findViewById(R.id.tv_ayear_original);
        final TextView tv_half_original = (TextView) view.findViewById(R.id.tv_half_original);
        final RelativeLayout ll_discount = (RelativeLayout) view.findViewById(R.id.ll_discount);
        final TextView tv_discount = (TextView) view.findViewById(R.id.tv_discount);
        final RelativeLayout ll_half_discount = (RelativeLayout) view.findViewById(R.id.ll_half_discount);
        final TextView tv_half_discount = (TextView) view.findViewById(R.id.tv_half_discount);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg);

        // Syncs isPay with whichever radio button the layout checks initially, because the change
        // listener only fires on later changes.
        switch (group.getCheckedRadioButtonId()){
            case R.id.rb_alipay:
                isPay = false;
                break;
            case R.id.rb_weipay:
                isPay = true;
                break;
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_alipay:
                        isPay = false;
                        break;
                    case R.id.rb_weipay:
                        isPay = true;
                        break;
                }
            }
        });


        // Shown before the listeners below are attached; the close and confirm handlers capture
        // this instance so they can dismiss it.
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopAlert)
                .setView(view)
                .show();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument "1" is passed to both channels alike; the second is "1" for
                // the yearly plan and "0" for half a year. Only the Alipay call gets
                // alipayHanlder; the WeChat result arrives later as a broadcast.
                if(isPay){
                    if (isYear)
                        new WechatPay(MechanismAuthActivity.this).startPayAuth("1","1");
                    else
                        new WechatPay(MechanismAuthActivity.this).startPayAuth("1","0");
                }else{
                    if (isYear)
                        new Alipay(MechanismAuthActivity.this,alipayHanlder).startPayAuth("1","1");
                    else
                        new Alipay(MechanismAuthActivity.this,alipayHanlder).startPayAuth("1","0");
                }
                popWindow.dismiss();
            }
        });

        // Half-year tile: with a zero discount its whole discount block is hidden; otherwise the
        // original price and discount label are shown.
        tv_half_price.setText("¥ " + halfDiscountaPrice);
        if(halfDiscount == 0){
            ll_half_discount.setVisibility(View.GONE);
        }else {
            tv_half_original.setVisibility(View.VISIBLE);
            tv_half_original.setText("原价" + halfPrice);
            tv_half_discount.setText(halfDiscount+"折");
        }

        // Yearly tile: the same rule as above, but the discount block is made visible explicitly
        // because it starts out as the selected tile.
        tv_ayear_price.setText("¥ " + yearDiscountaPrice);
        if(yearDiscount == 0){
            ll_discount.setVisibility(View.GONE);
        }else {
            ll_discount.setVisibility(View.VISIBLE);
            tv_ayear_original.setText("原价" + yearPrice);
            tv_discount.setText(yearDiscount+"折");
            tv_ayear_original.setVisibility(View.VISIBLE);
        }

        // Selecting the half-year tile swaps the selected and unselected images and colours, hides
        // the yearly discount block, and shows the half-year original price and discount only when
        // halfDiscount is nonzero.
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
                if(halfDiscount == 0){
                    tv_half_original.setVisibility(View.GONE);
                    ll_half_discount.setVisibility(View.GONE);
                } else {
                    tv_half_original.setVisibility(View.VISIBLE);
                    ll_half_discount.setVisibility(View.VISIBLE);
                }
                isYear = false;
            }
        });
        // Selecting the yearly tile mirrors the handler above: the half-year discount block is
        // hidden and the yearly one is shown only when yearDiscount is nonzero.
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
                if(yearDiscount == 0){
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

    /**
     * 获取认证的保存数据
     */
    public void getAuthData() {
        // Loads any saved certification content for the current user, using the app token header
        // and a progress message, and fills the form.
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/user.php" +
                "?m=authen_enterprise_content", params, new ResponseHandler(this, true, "正在获取内容中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                // Gson maps the "data" object onto MechanismAuthBean; the form fields and photo
                // are overwritten only when the mapping yields a bean.
                JSONObject jsonObject = data.getJSONObject("data");
                MechanismAuthBean mechanismAuthBean = new Gson().fromJson(jsonObject.toString(), MechanismAuthBean.class);
                if (mechanismAuthBean == null) return; // 表示之前没有保存认证内容
                et_name.setText(mechanismAuthBean.getName());
                // Moves the cursor to the end of the restored name so typing appends to it.
                et_name.setSelection(et_name.getText().length());
                et_telephone.setText(mechanismAuthBean.getTelephone());
                et_mailbox.setText(mechanismAuthBean.getMailbox());
                et_license_name.setText(mechanismAuthBean.getLicense_name());
                et_license_number.setText(mechanismAuthBean.getLicense_number());
                // The restored image URL also counts as an uploaded photo, so the user can
                // resubmit without picking a new one.
                photo = mechanismAuthBean.getLicense_images();
                ImageLoadUtil.setImageWithWhiteBg(photo, iv_license_images);
                et_introduce.setText(mechanismAuthBean.getIntroduce());
            }
        });
    }
    public void getPayData() {
        // Without a logged-in user id no price request is made, so authCost stays null and a later
        // submit only shows the "loading price" toast.
        if (GlobalInfoManager.getUserInfo(this) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", "1");
        // Uses its own client rather than AsyncHttpClientUtil, sending the user id in a "uid"
        // header and "type"=1 as a query parameter.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
        client.get("http://mall.service.example/member/authBalance.html", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Copies each price from the parsed response into fields so that mechanismAuth can
                // read them synchronously when the dialog opens.
                PersonalPayBean bean = new Gson().fromJson(responseString, PersonalPayBean.class);
                authCost = bean.getAuthCost();
                yearPrice = authCost.getYearPrice();
                yearDiscount = authCost.getYearDiscount();
                yearDiscountaPrice = authCost.getYearDiscountaPrice();
                halfPrice = authCost.getHalfPrice();
                halfDiscount = authCost.getHalfDiscount();
                halfDiscountaPrice = authCost.getHalfDiscountaPrice();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: upload
     * in progress, then empty fields from top to bottom, then phone and email format.
     */
    private void submit(){
        if (isPhotoUploading) {
            showShortToast("正在上传营业执照照片，请稍候再试");
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);//设置日期格式
        df.format(new Date());
        Date date = new Date();

        Calendar ca = Calendar.getInstance();

        ca.add(Calendar.MONTH, 6);//加六个月
        Date d = ca.getTime();
        df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        df.format(d);

        // Emptiness is checked for every field before any format check, so a user with a blank
        // field and a bad phone number sees the blank-field message first.
        String name = et_name.getText().toString();
        if(TextUtils.isEmpty(name)){
            showShortToast("请输入姓名");
            return;
        }
        String telephone = et_telephone.getText().toString();
        if(TextUtils.isEmpty(telephone)){
            showShortToast("请输入电话号码");
            return;
        }
        String mailbox = et_mailbox.getText().toString();
        if(TextUtils.isEmpty(mailbox)){
            showShortToast("请输入邮箱号");
            return;
        }
        String license_name = et_license_name.getText().toString();
        if(TextUtils.isEmpty(license_name)){
            showShortToast("请输入企业名称");
            return;
        }
        String license_number = et_license_number.getText().toString();
        if(TextUtils.isEmpty(license_number)){
            showShortToast("请输入营业执照");
            return;
        }
        if(TextUtils.isEmpty(photo)){
            showShortToast("请上传营业执照图片");
            return;
        }
        String introduce = et_introduce.getText().toString();
        if(TextUtils.isEmpty(introduce)){
            showShortToast("请输入介绍内容");
            return;
        }
        if(!RegularUtils.isMobileNum(telephone)){
            showShortToast("请输入正确的电话号码");
            return;
        }
        if(!RegularUtils.isEmail(mailbox)){
            showShortToast("请输入正确的邮箱号");
            return;
        }

        // Sends every form value plus the user id and the photo URL, not the image bytes, to the
        // enterprise-certification add endpoint.
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("name", name);
        params.put("telephone", telephone);
        params.put("mailbox", mailbox);
        params.put("license_name", license_name);
        params.put("license_number", license_number);
        params.put("license_images", photo);
        params.put("introduce", introduce);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/user.php" +
                "?m=authen_enterprise_add", params, new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                // The submission has already succeeded at this point; the payment dialog opens
                // only once the prices are loaded, otherwise the user is asked to tap submit
                // again.
                if (authCost == null) {
                    showShortToast("正在获取认证价格中,请稍候再点击提交...");
                } else {
                    mechanismAuth();
                }
            }
        });
    }

    /**
     * 显示图片选择的对话框
     */
    private void showImageSelectDialog() {
        // Dialog offering album or camera; each option dismisses the dialog before starting its
        // flow.
        final MaterialDialog dialog = new MaterialDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        contentView.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() { // 从相册选择图片
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAlbum();
            }
        });
        contentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() { // 拍摄图片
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
     * 打开相册
     */
    private void openAlbum() {
        // Needs read-external-storage permission. If it is missing, the permission screen is
        // launched instead, and the user has to pick the album option again afterwards.
        PermissionChecker mPermissionChecker = new PermissionChecker(this);
        boolean isLackPermission = mPermissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isLackPermission) {
            PermissionsActivity.startActivityForResult(this, "读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUESTCODE_ABLUM);
        }
    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        // Both camera and storage permissions are required, because the photo is written to and
        // then read from external storage.
        boolean isLackCameraPermission = new PermissionChecker(this).isLackPermissions(Manifest.permission.CAMERA);
        boolean isLackFilePermission = new PermissionChecker(this).isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isLackCameraPermission || isLackFilePermission) {
            PermissionsActivity.startActivityForResult(this, "照相机或读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Asks the camera app to save the full image to imageUri instead of returning a
            // thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUESTCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any request are ignored.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUESTCODE_CAPTURE: // 相机
                // Camera and album both go to a square 400x400 crop; for example, a 3000x2000
                // photo is cropped to 1:1 and scaled to 400x400.
                cropImageUri(imageUri, 400, 400);
                break;
            case REQUESTCODE_ABLUM: // 相册
                // The album pick returns the chosen image's URI in the intent data; with no URI,
                // nothing is cropped.
                if (data.getData() != null) {
                    Uri albumUri = data.getData();
                    cropImageUri(albumUri, 400, 400);
                }
                break;
            case REQUESTCODE_CROP: // 裁剪
                if (cropUri != null) {
                    // Reads the cropped file from cropUri because return-data is false, so the
                    // cropper puts no bitmap in the result intent.
                    Bitmap bitmap = decodeUriAsBitmap(cropUri);
                    if (bitmap == null) {
                        showShortToast("图片获取失败");
                        break;
                    }
                    // The suffix is taken from the crop file's URI and passed to the upload; the
                    // preview is shown before the upload starts.
                    String fileSuffix = FileUtil.getImageType(this, cropUri);
                    iv_license_images.setImageBitmap(bitmap);
                    uploadImage(bitmap, fileSuffix);
                }
                break;
        }
    }

    /**
     * 对图片进行裁剪
     *
     * @param outputX 输出图片宽度
     * @param outputY 输出图片高度
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        // Implicit crop intent with a 1:1 aspect, the requested output size, and PNG output
        // written to a fresh cropUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        startActivityForResult(intent, REQUESTCODE_CROP);
    }

    private Uri getCropUri() {
        // The millisecond timestamp gives each crop its own file name, so a new crop never
        // overwrites the file of an earlier one.
        String fileName = "upbody_crop_" + String.valueOf(System.currentTimeMillis()) + ".png";
        cropUri = Uri.parse("file:///sdcard/mtx/images/" + fileName);
        return cropUri;
    }

    /**
     * Returns null when the file cannot be opened; BitmapFactory also returns null for undecodable
     * data, and the caller treats both as "image failed". The stream is closed in every case.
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
     * Starts the upload task with the user id; its callbacks keep isPhotoUploading and photo up to
     * date, so a successful upload replaces any restored URL.
     */
    private void uploadImage(Bitmap bitmap, String fileSuffix) {
        new UpBodyImageUploadTask(bitmap, fileSuffix, GlobalInfoManager.getUserInfo(this).getUserid(), new UpBodyImageUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
                isPhotoUploading = true;
            }

            @Override
            public void onSuccess(String urlPath) {
                photo = urlPath; // 保存图片的URL
                isPhotoUploading = false;
                showShortToast("照片上传成功");
            }

            @Override
            public void onFailure() {
                isPhotoUploading = false;
            }
        }).start(this);
    }

    /**
     * Payment channel from the dialog's radio group: false selects Alipay and true selects WeChat
     * Pay.
     */
    private boolean isPay = false;
    /**
     * On success the activity closes without setting a result; on failure it stays open and shows
     * a toast.
     */
    private void finishActivityAfterPay(final boolean isSuccess){
        if(isSuccess)
            finish();
        else
            showShortToast("支付失败");
    }
    /**
     * Receives the Alipay outcome as message what=1 with the status string in obj. The code treats
     * "9000" as success and "6001" as a user cancel, which shows no dialog.
     */
    private Handler alipayHanlder = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final String resultStatus = (String) msg.obj;
                if (TextUtils.equals(resultStatus, "6001")) {
                    // 用户中途取消
                    return;
                }
                // Any status other than "9000" (and "6001", handled above) is reported as a
                // failure.
                String message = TextUtils.equals(resultStatus, "9000") ? "支付成功" : "支付失败";
                final MaterialDialog dialog = new MaterialDialog(MechanismAuthActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                // Dismissing the dialog, including by touching outside it, finishes the activity
                // on success and shows a failure toast otherwise; the "6001" branch cannot occur
                // here because that status returns earlier.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            finishActivityAfterPay(true);
                        } else if (!TextUtils.equals(resultStatus, "6001")) {
                            finishActivityAfterPay(false);
                        }
                    }
                });
                dialog.setTitle("支付宝支付结果").setMessage(message)
                        .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button dismisses the dialog, which triggers the listener
                        // above, and then calls mechanismAfterPay on both success and failure.
                        dialog.dismiss();
                        mechanismAfterPay();
                    }
                });
                dialog.show();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before super.onCreate, so it exists for the whole lifetime of
        // the activity; onDestroy unregisters it.
        registerMessageReceiver();  // 接收Wxpay result的广播
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(wxpayResultReceiver);
        super.onDestroy();
    }

    /**
     * Action string used both as the filter's action and as the check in onReceive.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.vallenia.project.testauth.MechanismAuthActivity.MESSAGE_RECEIVED_ACTION";
    private WxpayResultReceiver wxpayResultReceiver;
    public void registerMessageReceiver() {
        wxpayResultReceiver = new WxpayResultReceiver();
        IntentFilter filter = new IntentFilter();
        // Registers for the private action at a high priority.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // From Android 13 (API 33), receivers registered at runtime must declare whether they are
        // exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxpayResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxpayResultReceiver, filter);
        }
    }
    /**
     * Inner class so onReceive can call mechanismAfterPay directly on this activity.
     */
    class WxpayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // A missing extra defaults to 1, so only an explicit error code of 0 counts as
                // success; any other code is ignored silently.
                final int errorCode = intent.getIntExtra("errorcode", 1);
                if (errorCode == 0) {// 支付成功
                    mechanismAfterPay();
                }
            }
        }
    }
    /**
     * Returns RESULT_OK with extra "auth" set to false to the caller and closes the screen.
     */
    private void mechanismAfterPay(){
        Intent intent = new Intent();
        intent.putExtra("auth", false);
        setResult(RESULT_OK, intent);
        finish();
    }
}
