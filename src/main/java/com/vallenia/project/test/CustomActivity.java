/*
 * Hosts a web page in an UploadWebLayout and bridges it to native screens: the page calls the
 * methods registered under androidJs, and the activity answers by loading javascript: URLs such as
 * UAUidToken, panel and comment. Login state is read from GlobalInfoManager into userInfo on each
 * resume, and it gates commenting, following and the certification prompt. A comment starts with
 * goComment, which stores the target ids and opens the input panel through the handler. The send
 * icon then posts the typed text and, on success, echoes it back to the page. The handler runs
 * panel showing (message 1) and hiding (message 2) on the main thread and is cleared in onDestroy.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.UploadWebLayout;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends BaseActivity {

    /**
     * Passed to alertAuthDialog; onActivityResult acts only on a RESULT_OK that carries this code.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    /**
     * Serves both as the page loaded in initData and as the reference isOnHostOf checks before the
     * user id and token are handed to the page.
     */
    private static final String CUSTOM_URL = "https://test-mall.example/customize/ctzindex";
    private UploadWebLayout v_upload_web;
    private ImageView iv;
    private EditText etComment;
    private ImageView ivComment;

    /**
     * True after iv_select asked the page to open its panel; the next back press calls panel()
     * again instead of leaving, then clears the flag.
     */
    private boolean isPanel;
    private boolean isFlag = true;
    private LinearLayout emo_linear;

    private InputMethodManager imm;

    private boolean programmaticalTextChange = false;
    /**
     * Synthetic key event with an unknown key code; MyTextWatcher dispatches it on every text
     * change so the OnKeyListener reruns and copies the current text into comment, even when a
     * soft keyboard sends no key events.
     */
    private KeyEvent mKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);
    /**
     * Latest text of etComment as captured by the OnKeyListener; the send icon reads this field
     * rather than the EditText.
     */
    private String comment = "";

    private boolean isComment = false;

    /**
     * rindex, rnewsid and rtuserid come from the page through goComment and are sent with the next
     * comment; nickname and userid are copied from userInfo at that same call.
     */
    private String rindex, rnewsid, rtuserid, nickname, userid;
    /**
     * Refreshed in onResume; null means no logged-in user, and then commenting, following and
     * certification open LoginActivity instead.
     */
    private LoginUserInfo userInfo;

    private ImageView iv_certified;

    private AuthDialogUtils authDialog;

    private TextView tv_title;
    private ProgressBar progress;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Initialised before the page can reach the share bridge method.
        ShareSDK.initSDK(this);

        TextView tv_preview = (TextView) findViewById(R.id.tv_preview);
        iv_certified = (ImageView) findViewById(R.id.iv_certified);
        authDialog = new AuthDialogUtils(this);

        iv = (ImageView) findViewById(R.id.iv);
        etComment = (EditText) findViewById(R.id.et_comment);
        ivComment = (ImageView) findViewById(R.id.iv_comment);
        emo_linear = (LinearLayout) findViewById(R.id.emo_linear);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("定制");
        progress = (ProgressBar) findViewById(R.id.progress);

        v_upload_web = (UploadWebLayout) findViewById(R.id.v_upload_web);
        v_upload_web.initWebViewSettings(progress);
        // The page calls JSInterface methods through the global name androidJs.
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    @Override
    protected void initData() {
        // Relies on authDialog and v_upload_web, which initUi creates.
        authDialog.getAuthData();
        v_upload_web.loadUrlDirectly(CUSTOM_URL);
    }

    @Override
    protected void initAction() {
        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast; in either case the keyboard and emoji panel are
                // closed below.
                if (comment != null && comment.length() > 0) {
                    sendComment(comment);
                    // Clearing the field fires MyTextWatcher, whose synthetic key event makes the
                    // OnKeyListener reset comment to an empty string, so a second tap cannot
                    // resend the same text.
                    etComment.setText("");
                    isComment = true;
                } else {
                    Toast.makeText(CustomActivity.this, "评论不能为空!", Toast.LENGTH_LONG).show();
                }

                imm = (InputMethodManager) CustomActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            }
        });

        etComment.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                comment = ((EditText) v).getText().toString();

                // Returning false lets the key continue to the EditText's normal handling.
                return false;
            }
        });

        etComment.addTextChangedListener(new MyTextWatcher(etComment));

        if (isComment) {
            etComment.setText("");
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iv is made visible by handler message 1, so a tap while it shows closes the
                // panel through message 2.
                if (iv.getVisibility() == View.VISIBLE) {

                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });

    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Mirrors onKeyDown: the back icon first closes an open page panel and only then
                // leaves.
                if (isPanel) {
                    v_upload_web.loadUrl("javascript:panel()");
                    isPanel = false;
                } else {
                    finish();
                }
                break;
            case R.id.iv_select:
                isPanel = true;
                v_upload_web.loadUrl("javascript:panel()");
                break;
            case R.id.iv_certified:
                // Without a logged-in user, login comes first and the certification dialog is not
                // shown.
                if (userInfo == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                authDialog.alertAuthDialog("您尚未认证，是否去认证？", REQUEST_CODE_AUTH);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When no panel is open, finish() runs and the event still goes on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPanel) {
                v_upload_web.loadUrl("javascript:panel()");
                isPanel = false;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView calls these methods on a background thread, so isLogin, copysContent and users post
     * their work to v_upload_web to run it on the main thread.
     */
    private class JSInterface {

        @JavascriptInterface
        public void isLogin() {
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(CustomActivity.this);
                    // The real user id and token are sent only when the web view is on the host of
                    // CUSTOM_URL; a logged-in user on another host also gets -1 for both values.
                    if (loginUserInfo != null && v_upload_web.isOnHostOf(CUSTOM_URL)) {
                        v_upload_web.loadUrl("javascript:UAUidToken('" + loginUserInfo.getUserid() + "','" + loginUserInfo.getToken() + "')");
                    } else {
                        //未登录返回-1
                        v_upload_web.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1 + "')");
                    }
                }
            });
        }

        @JavascriptInterface
        public void copysContent(final String id, String key, String copyquote, String detailUrl) {
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CustomActivity.this, CustomDetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void users(final String userid) {
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CustomActivity.this, UserDetailActivity.class);
                    intent.putExtra("id", userid);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void share(String logo, String title, String href, String intro) {
            ShareCustomDetailDialog.shareWorkDetail(CustomActivity.this, logo, title, href, intro);
        }

        @JavascriptInterface
        public void follow() {
            if (userInfo == null) {
                Intent intent = new Intent(CustomActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void confirmlogin() {
            if (userInfo == null) {
                Intent intent = new Intent(CustomActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void goComment(String rindex, String rnewsid, String rtuserid) {
            // The ids are stored before the login check, so they are kept even when the user is
            // sent to log in first.
            CustomActivity.this.rindex = rindex;
            CustomActivity.this.rnewsid = rnewsid;
            CustomActivity.this.rtuserid = rtuserid;

            if (userInfo == null) {
                Intent intent = new Intent(CustomActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Toggles the panel: a hidden panel is opened with message 1 and a shown one is
                // closed with message 2.
                if (!emo_linear.isShown()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                    isFlag = true;
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    isFlag = false;
                }

                // These values are the ones echoed back to the page after a comment is sent.
                nickname = userInfo.getNickname();
                userid = userInfo.getUserid();
            }
        }
    }

    public class MyTextWatcher implements TextWatcher {
        private EditText editText;

        MyTextWatcher(EditText edit) {
            editText = edit;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // programmaticalTextChange stays false in this class, so every change, including
            // setText from code, dispatches mKeyEvent.
            if (!programmaticalTextChange) {
                editText.dispatchKeyEvent(mKeyEvent);
            }
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s and a line break becomes \n,
        // keeping the text inside one quoted argument.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void sendComment(final String content) {
        // Guards against empty text, which would send a blank comment.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("catid", 61);
        // newsid and tuserid are the values from the most recent goComment call.
        params.put("newsid", rnewsid);
        params.put("content", content);
        params.put("tuserid", rtuserid);
        params.put("tuserstate", "0");
        if (TextUtils.equals("0", "1")) {
            params.put("ruserid", "");
            params.put("messageid", "");
        }

        // The Android token header is set before the post is made.
        AsyncHttpClientUtil.addAndroidTokenToHeader(CustomActivity.this);
        AsyncHttpClientUtil.post(CustomActivity.this, "https://api.example/AndroidApi/other.php?m=allcomments", params, new ResponseHandler(CustomActivity.this, true, "正在发布...") {

            @Override
            protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                // Runs after a successful response; nickname and content hold user text, so they
                // are escaped before being placed in quoted arguments of the page's comment().
                v_upload_web.loadUrl("javascript:comment('" + escapeJs(nickname) + "','" + rindex + "','" + escapeJs(content) + "','" + userid + "')");
                showShortToast("评论成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The base failure handling runs first, then the failure toast.
                showShortToast("评论失败");
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_custom;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on each resume so that returning from LoginActivity updates the gates; when it is
        // null, iv_certified keeps its previous visibility.
        userInfo = GlobalInfoManager.getUserInfo(CustomActivity.this);
        if (userInfo != null) {
            String iscard = userInfo.getIscard();
            // Only iscard values 3, 4 and 10 hide the badge; any other value, including null,
            // shows it.
            if (TextUtils.equals(iscard, "3") || TextUtils.equals(iscard, "4") || TextUtils.equals(iscard, "10")) {
                //已认证
                iv_certified.setVisibility(View.GONE);
            } else {
                //未认证
                iv_certified.setVisibility(View.VISIBLE);
            }
        }

        // The page is told the current user again on every resume, using the same rule as isLogin.
        v_upload_web.post(new Runnable() {
            @Override
            public void run() {
                LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(CustomActivity.this);
                if (loginUserInfo != null && v_upload_web.isOnHostOf(CUSTOM_URL)) {
                    v_upload_web.loadUrl("javascript:UAUidToken('" + loginUserInfo.getUserid() + "','" + loginUserInfo.getToken() + "')");
                } else {
                    //未登录返回-1
                    v_upload_web.loadUrl("javascript:UAUidToken('" + -1 + "','" + -1 + "')");
                }
            }
        });
    }

    /**
     * Created on the main thread during activity construction, so messages sent from the JS bridge
     * are handled on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                iv.setVisibility(View.VISIBLE);
                // Message 1 shows iv and the emoji panel, focuses the input and toggles the
                // keyboard; message 2 reverses these steps.
                emo_linear.setVisibility(View.VISIBLE);
                etComment.setFocusable(true);
                etComment.requestFocus();
                imm = (InputMethodManager) CustomActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else if (msg.what == 2) {
                iv.setVisibility(View.GONE);
                imm = (InputMethodManager) CustomActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                emo_linear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Pending messages are dropped and the field is set to null, which is why every sender
            // checks handler for null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for REQUEST_CODE_AUTH is handled; the user is reread and, if logged in,
        // the user id is passed to authDialog.updateUserInfo.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_AUTH:
                    LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(CustomActivity.this);
                    if (loginUserInfo != null) {
                        authDialog.updateUserInfo(CustomActivity.this, loginUserInfo.getUserid());
                    }
                    break;
            }
        }
    }
}
