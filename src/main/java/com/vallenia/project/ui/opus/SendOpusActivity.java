/*
 * Runs a publishing form inside a web page and connects it to native screens. The page calls
 * JSInterface methods, exposed as androidJs, to request login details, a toast, a related-draw
 * picker, image rotation, a success dialog or the add-material button. The activity opens the
 * matching screen for a result and, in onActivityResult, calls back into the page with javascript:
 * URLs built from escaped values. Images picked through the title bar's more action go to
 * MultiImageUploadView, whose finished URL list is sent to the page as an array string. The back
 * key and the title bar's back button both go through a confirmation dialog.
 */
package com.vallenia.project.ui.opus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.relatedraw.SelectRelateDrawActivity2;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.ui.imagemultiselect.ImageSelectActivity;
import com.vallenia.project.ui.imagerotate.ImageRotateActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.SendOpusTitleBar;
import com.vallenia.project.widget.UploadWebLayout;
import com.vallenia.project.widget.multiupload.MultiImageUploadView;

import java.util.ArrayList;
import java.util.List;

public class SendOpusActivity extends NeedLoginActivity {

    private SendOpusTitleBar v_title_bar;
    private UploadWebLayout v_upload_web;
    private MultiImageUploadView v_multi_image_upload;

    //关联画谱
    private final int REQUEST_SELECT_RELATE_DRAW = 99;
    /**
     * The request codes separate the three results handled in onActivityResult: 99 for the related
     * draw, 100 for the rotated image, and 300 for the multi-image selection.
     */
    private final int REQUEST_IMAGE_CODE = 100;

    /**
     * Holds the second argument of the page's getPaintInfo call, and is sent back as the third
     * argument when a draw is chosen.
     */
    private String number = "";
    /**
     * Holds the certId from rotateWork, and is returned to the page together with the rotated
     * image URL.
     */
    private String rotateId = "";

    /**
     * Replaced by the list the image picker returns under "select_result".
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private final int REQUEST_CODE_MULTI_IMAGE_SELECT = 300;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_send_opus;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        v_title_bar = (SendOpusTitleBar) findViewById(R.id.v_title_bar);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
        v_upload_web = (UploadWebLayout) findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(pb);
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
        v_multi_image_upload = (MultiImageUploadView) findViewById(R.id.v_multi_image_upload);

        final TextView tv_more = (TextView) v_title_bar.findViewById(R.id.tv_more);
        v_upload_web.setIsText(true);
        v_upload_web.setOnProgressClickListener(new UploadWebLayout.onProgressClickListener() {
            @Override
            public void progressClick(int progress) {
                // The more button is visible only while the reported progress is exactly 100.
                if (progress != 100) {
                    tv_more.setVisibility(View.GONE);
                } else {
                    tv_more.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void initData() {
        // The same "url" extra is read again in isLogin to check which host the page is on.
        String loadUrl = getIntent().getStringExtra("url");
        v_upload_web.loadUrlDirectly(loadUrl);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value passes through unchanged, so string concatenation puts the text null
        // between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and newlines are not
        // doubled again. For example, a\b' becomes a\\b\'.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch checks the request code before the result code, so a cancelled draw picker
        // falls through to the hand-off at the end.
        if (requestCode == REQUEST_SELECT_RELATE_DRAW) {
            if (resultCode == RESULT_OK) {
                String drawId = data.getStringExtra("drawId");
                String drawName = data.getStringExtra("drawName");
                // The early return also skips the call to v_upload_web.onActivityResult below.
                if (TextUtils.isEmpty(drawId) || TextUtils.isEmpty(drawName)) {
                    return;
                }
                // For drawId 12, name Spring and number 7, this loads
                // javascript:getPaintInfo('12','Spring','7').
                v_upload_web.loadUrl("javascript:getPaintInfo('" + escapeJs(drawId) + "','" + escapeJs(drawName) + "'," + "'" + escapeJs(number) + "'" + ")");
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CODE) {
            String imageUrl = data.getStringExtra("imageUrl");
            v_upload_web.loadUrl("javascript:newworkUpload('" + escapeJs(imageUrl) + "','" + escapeJs(rotateId) + "')");
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MULTI_IMAGE_SELECT) { //多图上传
            // Stores the picker's selection and starts uploading it.
            mSelectPath = data.getStringArrayListExtra("select_result");
            uploadMultiImage(mSelectPath);
        }
        // Every result, including those handled above, is also passed on to the web layout.
        v_upload_web.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initAction() {
        v_title_bar.setClickListener(new SendOpusTitleBar.ClickListener() {
            @Override
            public void backClick() {
                showBackDialog();
            }

            @Override
            public void closeMaterialClick() {
                v_upload_web.loadUrl("javascript:onMaterialClose()");
            }

            @Override
            public void submitMaterialClick() {
                v_upload_web.loadUrl("javascript:okMaterial()");
            }

            @Override
            public void moreMaterialClick() {
                //数组置空
                mSelectPath.clear();
                //进入可以多选的图片列表界面
                Intent intent = new Intent(SendOpusActivity.this, ImageSelectActivity.class);
                //控制多少张可供选择
                intent.putExtra("max_select_count", 50);
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }
                // The picker's result arrives under REQUEST_CODE_MULTI_IMAGE_SELECT with the
                // chosen paths in "select_result".
                startActivityForResult(intent, REQUEST_CODE_MULTI_IMAGE_SELECT);
            }
        });
    }

    //多图上传
    private void uploadMultiImage(List<String> dataList) {
        //开始上传
        v_multi_image_upload.startUpload(dataList);
        //上传完成
        v_multi_image_upload.setSubmitListener(new MultiImageUploadView.SubmitListener() {
            @Override
            public void submit(List<String> urlList) {
                // A null or empty list ends here without calling into the page.
                if (urlList == null) {
                    return;
                }
                int size = urlList.size();
                if (size==0){
                    return;
                }
                for (String path : urlList) {
                    LogUtil.d(SendOpusActivity.this, "submit", path);
                }
                // Builds a bracketed list of quoted URLs, so a and b become ["a","b"]. The size is
                // at least 1 here, so there is always a trailing comma for deleteCharAt to remove.
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < size; i++) {
                    sb.append("\"");
                    sb.append(urlList.get(i));
                    sb.append("\"");
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("]");
                // The whole array text is passed to the page as one single-quoted string argument.
                v_upload_web.loadUrl("javascript:handleBulkUploadCallback('" + sb.toString() + "')");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        v_upload_web.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        v_upload_web.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        v_upload_web.loadUrlDirectly("about:blank");
        v_upload_web.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed. The activity finishes only through the dialog's positive
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //显示返回的对话框
    private void showBackDialog() {
        final MaterialDialog dialog = new MaterialDialog(SendOpusActivity.this);
        dialog.setTitle("离开");
        dialog.setMessage("直接返回将会丢失当前页面内容，确定要退出吗?");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Touching outside dismisses the dialog and the user stays on the form.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opened when the page calls uploadSuccessDialog. Both buttons finish this activity.
     */
    private void showSendSuccessDilaog() {
        final MaterialDialog dialog = new MaterialDialog(SendOpusActivity.this);
        dialog.setTitle("发布成功");
        dialog.setMessage("作品已发布成功!");
        dialog.setNegativeButton("返回主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setPositiveButton("预览效果", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs user info. Without it, the tap does nothing and the dialog stays
                // open.
                if (GlobalInfoManager.getUserInfo(SendOpusActivity.this) == null) {
                    return;
                }
                Intent intent = new Intent(SendOpusActivity.this, UserOpusListActivity2.class);
                intent.putExtra("userid", GlobalInfoManager.getUserInfo(SendOpusActivity.this).getUserid());
                intent.putExtra("username", "我");
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    public class JSInterface {
        @JavascriptInterface
        public void isLogin() {
            // The login call to the page is posted only when user info is present. Otherwise the
            // page gets no reply.
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(SendOpusActivity.this);
            if (userInfo != null) {
                v_upload_web.post(new Runnable() {
                    @Override
                    public void run() {
                        // only the form's own pages are handed the login
                        if (v_upload_web.isOnHostOf(getIntent().getStringExtra("url")))
                            v_upload_web.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() +
                                    "','" + userInfo.getToken() + "')");
                    }
                });
            }
        }

        //显示吐司
        @JavascriptInterface
        public void toast(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                showShortToast(msg);
            }
        }

        //是否显示新增材料的展示
        @JavascriptInterface
        public void setWebGoBack(String type) {
            // Only the type "1" shows the add-material control. Any other value does nothing.
            if (TextUtils.equals(type, "1")) {
                v_title_bar.post(new Runnable() {
                    @Override
                    public void run() {
                        v_title_bar.showAddMaterial();
                    }
                });
            }
        }

        @JavascriptInterface
        public void uploadSuccessDialog(String message) {
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    showSendSuccessDilaog();
                }
            });
        }

        @JavascriptInterface
        public void getPaintInfo(String number, String otherNumber) {
            // The second argument is kept for the reply sent back after the related-draw picker
            // returns.
            SendOpusActivity.this.number = otherNumber;
            Intent intent = new Intent(SendOpusActivity.this, SelectRelateDrawActivity2.class);
            startActivityForResult(intent, REQUEST_SELECT_RELATE_DRAW);
        }

        @JavascriptInterface
        public void rotateWork(String imageUrl, String certId) {
            // The id is kept until ImageRotateActivity returns, then sent back with the new image
            // URL.
            rotateId = certId;
            Intent intent = new Intent(SendOpusActivity.this, ImageRotateActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            // The result is handled under REQUEST_IMAGE_CODE, which reads the "imageUrl" extra.
            startActivityForResult(intent, REQUEST_IMAGE_CODE);
        }
    }
}
