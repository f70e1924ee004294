/*
 * Lets a logged-in user view and submit a verification profile made of a cropped upper-body photo,
 * a price range, a real name, contact handles, chosen service types and a three-part region. On
 * load, getAuthInfo fetches the saved profile. If the user has published fewer than 1 drawing or
 * fewer than 5 works, a dialog sends them off to publish and closes this screen; otherwise the
 * form is filled in. A photo from the album or camera goes through the system crop action into a
 * timestamped file, is decoded and shown, then uploaded by UpBodyImageUploadTask, whose returned
 * URL becomes photo. submit refuses while an upload runs, validates the fields in a fixed order
 * and posts the form, sending the service-type ids kept in the field's tag rather than the names
 * shown as its text.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.MyAuthInfo;
import com.vallenia.project.bean.ServerType;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.task.UpBodyImageUploadTask;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.ui.web.WebViewActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.AreaSelectView;
import com.vallenia.project.widget.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的认证
 */

public class MyAuthActivity extends NeedLoginActivity {

    /**
     * Views bound once in initUi; the listeners and network callbacks below all read them.
     */
    private ImageView iv_photo;
    private TextView tv_upload_photo;
    private TextView tv_uploading_photo;
    private EditText et_price;
    private EditText et_name;
    private EditText et_qq;
    private EditText et_wechat;
    private EditText et_server_type;
    private EditText et_city;
    private TextView tv_review_info;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_my_auth;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_upload_photo = (TextView) findViewById(R.id.tv_upload_photo);
        tv_uploading_photo = (TextView) findViewById(R.id.tv_uploading_photo);
        et_price = (EditText) findViewById(R.id.et_price);
        et_name = (EditText) findViewById(R.id.et_name);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_server_type = (EditText) findViewById(R.id.et_server_type);
        et_city = (EditText) findViewById(R.id.et_city);
        tv_review_info = (TextView) findViewById(R.id.tv_review_info);
    }

    @Override
    protected void initData() {
        // Loading starts at once; the form stays empty until the fetch succeeds and the publish
        // thresholds are met.
        getAuthInfo();
    }

    @Override
    protected void initAction() {
        // Price, region and service type act as pickers: gaining focus and a click both open the
        // chooser. The first tap only gives focus and later taps on an already focused field only
        // click, so each tap opens it.
        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showPriceRangeDialog();
                }
            }
        });

        et_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPriceRangeDialog();
            }
        });

        et_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showAreaSelectDialog();
                }
            }
        });

        et_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAreaSelectDialog();
            }
        });

        et_server_type.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The current comma-joined names go out as the "tag" extra; the chooser's
                    // answer comes back under REQUESTCODE_SELECT_TAG.
                    String tag = et_server_type.getText().toString();
                    Intent intent = new Intent(MyAuthActivity.this, ServerTypeSelectActivity.class);
                    intent.putExtra("tag", tag);
                    startActivityForResult(intent, REQUESTCODE_SELECT_TAG);
                }
            }
        });

        et_server_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = et_server_type.getText().toString();
                Intent intent = new Intent(MyAuthActivity.this, ServerTypeSelectActivity.class);
                intent.putExtra("tag", tag);
                startActivityForResult(intent, REQUESTCODE_SELECT_TAG);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_toolbar_tile.setText("我的认证");
        // The menu icon submits the form and the second icon opens the help page.
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        iv_toolbar_menu2.setImageResource(R.mipmap.ic_help_outline_primary_24dp);
        iv_toolbar_menu2.setVisibility(View.VISIBLE);
        iv_toolbar_menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help();
            }
        });
    }

    private void help() {
        // Opens the guide in the web view, passing its title and a fixed page address as extras.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "认证指导");
        intent.putExtra("url", "http://test-mall.example/svip");
        startActivity(intent);
    }

    /**
     * Seeds the area view with the field's current text and on confirm writes back
     * getCurrentCity(). submit later splits that text on single spaces into province, city and
     * area, so the value must keep that space-separated form.
     */
    private void showAreaSelectDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_cityselect, null);
        final AreaSelectView asv = (AreaSelectView) contentView.findViewById(R.id.asv);
        asv.setCurrentCity(et_city.getText().toString());
        dialog.setTitle("选择所在地区");
        dialog.setContentView(contentView);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        et_city.setText(asv.getCurrentCity());
                    }
                });

        dialog.show();
    }

    /**
     * URL of the uploaded photo, set from the fetched profile or by a successful upload, and sent
     * as "images".
     */
    private String photo;
    /**
     * True from upload start until success or failure; while set, submit stops at its first check.
     */
    private boolean isPhotoUploading = false;

    /**
     * Checks run in order (upload in progress, photo, price, name, service type ids, region) and
     * the first failure shows a toast and returns. QQ and WeChat may be empty and are sent as they
     * are.
     */
    private void submit() {
        if (isPhotoUploading) {
            showShortToast("正在上传上半生照片，请稍候再试");
            return;
        }

        if (TextUtils.isEmpty(photo)) {
            showShortToast("请上传上半身照片");
            return;
        }

        String price = et_price.getText().toString();
        if (TextUtils.isEmpty(price)) {
            showShortToast("请填写价格标准");
            return;
        }

        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast("请填写真实姓名");
            return;
        }

        String qq = et_qq.getText().toString();

        String wechat = et_wechat.getText().toString();

        String tag = "";
        // The ids come from the field's tag, not its text. Only the fetched profile or a chooser
        // result sets the tag, so text without one of those fails here.
        if (et_server_type.getTag() == null) {
            tag = "";
        } else {
            tag = et_server_type.getTag().toString();
        }
        if (TextUtils.isEmpty(tag)) {
            showShortToast("请填写服务类型");
            return;
        }

        // "A B C" splits into three parts and is accepted; "A B" gives two and is rejected. Parts
        // after the third are ignored. Doubled spaces make empty parts, which the next check
        // catches.
        String[] city = et_city.getText().toString().split(" ");
        if (city.length < 3) {
            showShortToast("请填写所在地区");
            return;
        }
        String province = city[0];
        String cityName = city[1];
        String area = city[2];
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(area)) {
            showShortToast("请填写所在地区");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("images", photo);
        params.put("price", price);
        params.put("name", name);
        params.put("qq", qq);
        params.put("weixin", wechat);
        // specialty is always sent as an array: "3,7" becomes ["3","7"] and "3" becomes ["3"].
        if (tag.contains(",")) {
            params.put("specialty", tag.split(","));
        } else {
            params.put("specialty", new String[]{tag});
        }
        params.put("province", province);
        params.put("city", cityName);
        params.put("area", area);
        // The token header is added before each post, here and in getAuthInfo.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        LogUtil.d(this, "submit", "params = " + params);
        AsyncHttpClientUtil.post(this, "https://api.example/AndroidApi/user.php?m=authen", params, new ResponseHandler(this, true, "提交中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject dataJson) throws JSONException {
                tv_review_info.setVisibility(View.VISIBLE);
                tv_review_info.setText("认证信息已提交，青木将尽快进行审核");
                showShortToast("认证信息已提交，青木将尽快进行审核");
            }
        });
    }

    /**
     * Explains why verification is blocked and highlights both the required counts and the user's
     * current counts in the accent colour.
     */
    private void showSendDrawDialog(final int drawCount, final int opusCount) {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("提示");
        String currentInfo = drawCount + " 篇画谱 + " + opusCount + " 篇作品";
        String message = "你尚不具备认证资质，还不能进行认证...\n\n" +
                "青木要求认证用户至少发布\n1 篇画谱 + 5 篇作品\n\n" +
                "你已发布\n" +
                currentInfo +
                "\n\n快去完成发布吧~";
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // Each span is placed by indexOf on text concatenated into message. The dialog only
        // appears when a count is below its minimum, so currentInfo never equals the requirement
        // text, and indexOf finds its own occurrence rather than the earlier one.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                message.indexOf("1 篇画谱 + 5 篇作品"),
                message.indexOf("1 篇画谱 + 5 篇作品") + "1 篇画谱 + 5 篇作品".length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                message.indexOf(currentInfo),
                message.indexOf(currentInfo) + currentInfo.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        dialog.setMessage(builder);
        dialog.setPositiveButton("去发布", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A missing drawing is handled first: with 0 drawings and 2 works the user goes to
                // the drawing screen, and with 1 drawing and 2 works to the work screen. Either
                // way this screen finishes.
                if (drawCount < 1) {
                    Intent intent = new Intent(MyAuthActivity.this, SendDrawActivity.class);
                    intent.putExtra("url", "http://test-mall.example/painting_add");
                    startActivity(intent);
                    finish();
                } else {
                    if (opusCount < 5) {
                        Intent intent = new Intent(MyAuthActivity.this, SendOpusActivity.class);
                        intent.putExtra("url", "http://test-mall.example/copys_add_choice");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling also closes the screen, since the form cannot be used below the
                // minimums.
                finish();
            }
        });
        dialog.show();
    }

    private void getAuthInfo() {
        // Without user info nothing is requested and the form stays empty.
        if (GlobalInfoManager.getUserInfo(this) == null) return;

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);

        AsyncHttpClientUtil.post(this, "https://api.example/AndroidApi/user.php?m=authen_list", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading indicator is shown here and cleared in onFinish, which runs after
                // success or failure.
                showLoadingIndicator("正在获取认证信息...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(MyAuthActivity.this, "getAuthInfo", "content = " + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // errorCode "0" means success. Any other code shows the retry snackbar, while
                    // a parse error is only logged.
                    String errorCode = json.getString("errorCode");
                    if (TextUtils.equals(errorCode, "0")) {
                        JSONObject dataJson = json.getJSONObject("data");
                        Gson gson = new Gson();
                        MyAuthInfo authInfo = gson.fromJson(dataJson.toString(), MyAuthInfo.class);
                        // Empty counts count as 0. The || order makes parseInt run only on
                        // non-empty values. Counts "2" and "4" fail on 4 < 5, so the dialog shows
                        // (2, 4).
                        if (TextUtils.isEmpty(authInfo.getPainting_count()) ||
                                TextUtils.isEmpty(authInfo.getCopys_count()) ||
                                Integer.parseInt(authInfo.getPainting_count()) < 1 ||
                                Integer.parseInt(authInfo.getCopys_count()) < 5
                                ) {
                            // Dismissed here so the indicator is gone before the dialog opens.
                            dismissLoadingIndicator();
                            int drawCount = TextUtils.isEmpty(authInfo.getPainting_count()) ? 0 : Integer.parseInt(authInfo.getPainting_count());
                            int opusCount = TextUtils.isEmpty(authInfo.getCopys_count()) ? 0 : Integer.parseInt(authInfo.getCopys_count());
                            showSendDrawDialog(drawCount, opusCount);
                            return;
                        }
                        // Thresholds met: the saved profile fills the form and its photo URL
                        // counts as uploaded for submit.
                        photo = authInfo.getImages();
                        ImageLoadUtil.setImageWithWhiteBg(photo, iv_photo);
                        et_price.setText(authInfo.getPrice());
                        et_name.setText(authInfo.getName());
                        et_qq.setText(authInfo.getQq());
                        et_wechat.setText(authInfo.getWeixin());

                        // Names are joined with commas and the trailing comma is dropped: "a","b"
                        // gives "a,b," and then "a,b". An empty list leaves the field unchanged.
                        StringBuilder specialtyBuilder = new StringBuilder();
                        for (String specialty : authInfo.getSpecialty()) {
                            specialtyBuilder.append(specialty).append(",");
                        }
                        if (specialtyBuilder.length() > 0) {
                            et_server_type.setText(specialtyBuilder.substring(0, specialtyBuilder.length() - 1));
                        }

                        // The ids are joined the same way into the tag, which is what submit
                        // sends.
                        StringBuilder specialtyidBuilder = new StringBuilder();
                        for (String specialtyid : authInfo.getSpecialtyid()) {
                            specialtyidBuilder.append(specialtyid).append(",");
                        }
                        if (specialtyidBuilder.length() > 0) {
                            et_server_type.setTag(specialtyidBuilder.substring(0, specialtyidBuilder.length() - 1));
                        }

                        // Region is filled only when a province is present, joined by single
                        // spaces so submit's split recovers three parts.
                        if (!TextUtils.isEmpty(authInfo.getProvince())) {
                            et_city.setText(TextUtils.concat(authInfo.getProvince(), " ", authInfo.getCity(), " ", authInfo.getArea()));
                        }

                        // iscard "2" shows the pending-review notice and "3" shows completion; any
                        // other value leaves the notice as it is.
                        if (TextUtils.equals(authInfo.getIscard(), "2")) {
                            tv_review_info.setVisibility(View.VISIBLE);
                            tv_review_info.setText("认证信息已提交，青木将尽快进行审核");
                        } else if (TextUtils.equals(authInfo.getIscard(), "3")) {
                            tv_review_info.setVisibility(View.VISIBLE);
                            tv_review_info.setText("已完成认证");
                        }
                    } else {
                        getAuthInfoFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failure offers the same retry as a non-zero errorCode.
                getAuthInfoFailed();
            }

            @Override
            public void onFinish() {
                dismissLoadingIndicator();
            }
        });
    }

    private void getAuthInfoFailed() {
        // The snackbar stays until acted on; its action reruns the whole fetch, including the
        // threshold check.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_content), "获取认证信息失败", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAuthInfo();
            }
        });
        snackbar.show();
    }

    /**
     * Handles the send-work button and the upload-photo text by view id; other ids do nothing.
     */
    public void click(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_send_opus:
                Intent intent = new Intent(this, SendOpusActivity.class);
                intent.putExtra("url", "http://test-mall.example/copys_add_choice");
                startActivity(intent);
                break;
            case R.id.tv_upload_photo:
                showImageSelectDialog();
                break;
        }
    }

    /**
     * Offers album or camera; each choice closes the dialog before starting its flow.
     */
    private void showImageSelectDialog() {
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

    private void openAlbum() {
        String lackPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionChecker checker = new PermissionChecker(this);
        // Without read permission, PermissionsActivity is started with REQUEST_PERMISSION_CODE and
        // the picker is not opened on this tap.
        if (checker.isLackPermissions(lackPermission)) {
            PermissionsActivity.startActivityForResult(this, "读取手机文件", REQUEST_PERMISSION_CODE, lackPermission);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUESTCODE_ABLUM);
        }
    }

    private void openCamera() {
        String lackPermission = Manifest.permission.CAMERA;
        PermissionChecker checker = new PermissionChecker(this);
        if (checker.isLackPermissions(lackPermission)) {
            PermissionsActivity.startActivityForResult(this, "照相机", REQUEST_PERMISSION_CODE, lackPermission);
        } else {
            // The camera writes the full image to the fixed imageUri file, which is then cropped
            // when REQUESTCODE_CAPTURE returns.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUESTCODE_CAPTURE);
        }
    }

    private void showPriceRangeDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_select_price_range, null);
        final EditText et_low = (EditText) contentView.findViewById(R.id.et_low);
        final EditText et_high = (EditText) contentView.findViewById(R.id.et_high);

        // Pre-fills the bounds only when the text splits on "-" into exactly two parts: "100-300"
        // gives 100 and 300.
        String price = et_price.getText().toString();
        if (price.contains("-")) {
            String[] temp = price.split("-");
            if (temp.length == 2) {
                et_low.setText(temp[0]);
                et_high.setText(temp[1]);
            }
        }

        dialog.setTitle("价格标准");
        dialog.setContentView(contentView);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String low = et_low.getText().toString();
                        String high = et_high.getText().toString();
                        // Both bounds are required; the dialog stays open on error.
                        if (TextUtils.isEmpty(low) || TextUtils.isEmpty(high)) {
                            showShortToast("请填写价格");
                            return;
                        }

                        // Equal bounds pass: 200 and 200 give "200-200".
                        if (Integer.parseInt(low) > Integer.parseInt(high)) {
                            showShortToast("价格下限不得超过价格上限");
                            return;
                        }

                        et_price.setText(TextUtils.concat(low, "-", high));

                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Fixed file the camera writes into before cropping.
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_upbody_camera.jpg"; // temp file
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Request codes route the results in onActivityResult; REQUEST_PERMISSION_CODE is handed to
     * PermissionsActivity.
     */
    private final int REQUESTCODE_CAPTURE = 1;
    private final int REQUESTCODE_ABLUM = 2;
    private final int REQUESTCODE_CROP = 3;
    private final int REQUEST_PERMISSION_CODE = 100;
    private final int REQUESTCODE_SELECT_TAG = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored for every request.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUESTCODE_CAPTURE:
                // Both photo sources end in the same 400 by 400 square crop.
                cropImageUri(imageUri, 400, 400);
                break;
            case REQUESTCODE_ABLUM:
                if (intent.getData() != null) {
                    // The picked content URI is cropped directly; imageUri stays the camera file.
                    cropImageUri(intent.getData(), 400, 400);
                }
                break;
            case REQUESTCODE_CROP:
                // cropUri is the file chosen by getCropUri when the crop started; the result is
                // read back from that file, not from the intent.
                if (cropUri != null) {
                    Bitmap bitmap = decodeUriAsBitmap(cropUri);
                    if (bitmap == null) {
                        showShortToast("图片获取失败");
                        break;
                    }
                    // The type is read from the crop file and sent with the bitmap. The preview is
                    // set before the upload finishes.
                    String imageType = FileUtil.getImageType(this, cropUri);
                    iv_photo.setImageBitmap(bitmap);
                    uploadImage(bitmap, imageType);
                }
                break;
            case REQUESTCODE_SELECT_TAG:
                // Names are joined into the field text and ids into its tag, with the trailing
                // comma removed: names "x","y" with ids 2 and 5 give text "x,y" and tag "2,5".
                ArrayList<ServerType> tags = (ArrayList<ServerType>) intent.getSerializableExtra("tag");
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder keyBuilder = new StringBuilder();
                for(ServerType tag :tags){
                    nameBuilder.append(tag.getKeyname()).append(",");
                    keyBuilder.append(tag.getKeyid()).append(",");
                }
                et_server_type.setText(nameBuilder.substring(0, nameBuilder.length() - 1));
                et_server_type.setTag(keyBuilder.substring(0, keyBuilder.length() - 1));
                LogUtil.d(this,"serverType","name = " + et_server_type.getText().toString() + ",key = " +et_server_type.getTag().toString());
                break;
        }
    }

    /**
     * Opens the URI through the content resolver and decodes it. Returns null when the file cannot
     * be opened or decodeStream yields nothing. The stream is closed in finally on both paths.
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
     * Requests a 1:1 square crop scaled to the given size and written as PNG to a new file, with
     * return-data false so the image comes back through the file rather than the intent.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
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

    private Uri cropUri;

    private Uri getCropUri() {
        // The timestamp gives each crop its own file name; the cropUri field remembers it for the
        // crop result.
        String fileName = "upbody_crop_" + String.valueOf(System.currentTimeMillis()) + ".png"; // temp file
        String cropFileLocation = "file:///sdcard/mtx/images/" + fileName; // temp file

        cropUri = Uri.parse(cropFileLocation);
        return cropUri;
    }

    /**
     * The listener drives the upload state. onStart sets isPhotoUploading and swaps the labels.
     * onSuccess stores the returned URL in photo for submit. onFailure clears the flag and leaves
     * photo as it was.
     */
    private void uploadImage(Bitmap bitmap, String imageType) {
        new UpBodyImageUploadTask(bitmap, imageType, GlobalInfoManager.getUserInfo(this).getUserid(), new UpBodyImageUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
                isPhotoUploading = true;
                tv_upload_photo.setVisibility(View.GONE);
                tv_uploading_photo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String url) {
                photo = url;
                isPhotoUploading = false;
                tv_uploading_photo.setText("上传成功");
                tv_upload_photo.setVisibility(View.VISIBLE);
                // After a success the upload label reads as a change-photo action, and tapping it
                // again restarts the same flow.
                tv_upload_photo.setText("更换照片");
                showShortToast("照片上传成功");
            }

            @Override
            public void onFailure() {
                isPhotoUploading = false;
                tv_uploading_photo.setText("上传失败");
                tv_upload_photo.setVisibility(View.VISIBLE);
            }
        }).start(this);
    }
}
