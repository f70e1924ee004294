/*
 * Signs the user in, either with a phone number or email plus password, or through a WeChat, Weibo
 * or QQ authorization via ShareSDK. Password login checks the input, posts it, and hands the
 * response to loginSuccessProcess. That method caches the user, adds the token header, registers
 * the push alias and closes the screen. For third-party login, MyPlatformActionListener turns SDK
 * callbacks into Messages for UIHandlerCallback. On success, UIHandlerCallback fills the
 * third-party fields and calls thirdLogin. The server reply then goes to loginSuccessProcess, to
 * thirdRegister, or to an error toast. The fields thirdtype, thirdtoken, username and userhead
 * carry state from the authorization step to those later calls.
 */
package com.vallenia.project.ui.login;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private EditText et_phone_or_email;
    private EditText et_password;
    private ImageView iv_password_vis;

    private boolean passwordHidden = true;
    /**
     * Login type sent to the server: "2" for a phone number, "1" for an email, or null when
     * neither matched.
     */
    private String type;
    private String thirdtype = "0";// 判断第三方类型
    /**
     * Example: token "abc" and user id "42" give "abc,42". If either part is empty the field stays
     * "", which later blocks thirdLogin and thirdRegister.
     */
    private String thirdtoken = "";//第三方登录的token,全称=token+","+userId
    private String username = "";
    private String userhead = "";
    /**
     * Platform user id from the last successful authorization. For WeChat it holds the unionid
     * rather than getUserId().
     */
    private String userId = "";


    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        et_phone_or_email = (EditText) findViewById(R.id.et_phone_or_email);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_password_vis = (ImageView) findViewById(R.id.iv_password_vis);
    }

    @Override
    protected void initData() {
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    /**
     * Register replaces this screen, while retrieve-password keeps it on the back stack.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_wechat://微信登录
                thirdAuth("wechat");
                break;
            case R.id.tv_weibo://微博登录
                thirdAuth("sina");
                break;
            case R.id.tv_qq://QQ登录
                thirdAuth("QQ");
                break;
            case R.id.btn_login://登录
                login();
                break;
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_forget_password://忘记密码
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;
            case R.id.fl_register://注册
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.iv_password_vis://显隐密码框
                if (passwordHidden == true) {
                    //显示
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_password_vis.setImageResource(R.mipmap.ic_my_select_visible);
                    // Changing the transformation method would lose the cursor position, so it is
                    // moved back to the end of the text.
                    et_password.setSelection(et_password.length());
                    passwordHidden = false;
                } else {
                    //隐藏
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_password_vis.setImageResource(R.mipmap.ic_my_visible);
                    et_password.setSelection(et_password.length());
                    passwordHidden = true;
                }
                break;
        }
    }

    private boolean isPhoneNumber(String number) {
        // Eleven digits starting with "1" count. It is tested before the
        // email check, so a match always sends type "2".
        return number != null && number.matches("1\\d{10}");
    }

    private boolean isEmail(String strEmail) {
        Boolean isEmail = false;
        String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        if (strEmail.matches(strPattern)) {
            isEmail = true;
        }
        return isEmail;
    }


    /**
     * 登录提交
     */
    private void login() {
        String phoneOrEmail = et_phone_or_email.getText().toString();
        if (phoneOrEmail.length() == 0) {
            showShortToast("请输入手机号或邮箱");
            return;
        }
        // Cleared on every attempt so a type from an earlier attempt can't carry over.
        type = null;
        if (isPhoneNumber(phoneOrEmail)) {
            type = "2";
        } else if (isEmail(phoneOrEmail)) {
            type = "1";
        }
        if (TextUtils.isEmpty(type)) {
            showShortToast("请输入正确的手机号或邮箱");
            return;
        }

        String password = et_password.getText().toString();
        if (password.length() == 0) {
            showShortToast("请输入密码");
            return;
        }
        // Bounds are inclusive: 5 characters are rejected and 16 are accepted.
        if (password.length() < 6 || password.length() > 16) {
            showShortToast("密度为6-16位");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("username", phoneOrEmail);
        params.put("password", password);
        params.put("type", type);
        // Request fields: username, password, type, and autologin fixed at 1.
        params.put("autologin", 1);

        AsyncHttpClientUtil.post(this, "https://api.service.example/AndroidApi/user.php?m=login", params, new ResponseHandler(this, true, "登录中...") {
            @Override
            protected void OnSuccessContentParse(JSONObject resp) throws JSONException {
                loginSuccessProcess(resp);
            }
        });
    }

    private void loginSuccessProcess(JSONObject resp) throws JSONException {
        // A missing or non-object "data" throws JSONException, which this method passes on to its
        // caller. In thirdLogin that exception lands in the catch that shows "登录失败".
        JSONObject data = resp.getJSONObject("data");
        String strData = data.toString();
        // The data object is serialized back to a string so Gson can map it onto
        // LoginUserInfoDelegate, which is then converted to LoginUserInfo.
        LoginUserInfo userInfo = new Gson().fromJson(strData, LoginUserInfoDelegate.class).toLoginUserInfo();
        GlobalInfoManager.setUserInfo(LoginActivity.this, userInfo);
        // Saved in memory for this session and locally for later launches.
        GlobalInfoManager.saveLocalUserInfo(LoginActivity.this, userInfo);
        //添加token到请求头
        AsyncHttpClientUtil.addAndroidTokenToHeader(LoginActivity.this);
        //设置别名
        setJpushAlias(userInfo.getUserid());
        finish();
    }

    private void setJpushAlias(final String userid) {
        // An empty user id skips alias registration entirely, so no retry loop starts.
        if (TextUtils.isEmpty(userid)) return;
        JPushInterface.setAlias(getApplicationContext(), userid, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode != 0) {
                    // Retries a minute later, not at once, until the callback reports 0, so a lasting
                    // failure (offline) doesn't flood the push service.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setJpushAlias(userid);//如果没有成功设置别名,递归调用,请求设置
                        }
                    }, 60 * 1000);
                    return;
                }
            }
        });
    }

    /**
     * Converts each SDK callback into a MSG_ACTION_CALLBACK message: arg1 is 1 for complete, 2 for
     * error and 3 for cancel, and arg2 carries the action. obj holds the Platform, except on
     * error, where it holds the Throwable. The result map given to onComplete is not used; user
     * data is read later from platform.getDb().
     */
    private class MyPlatformActionListener implements PlatformActionListener {

        @Override
        public void onCancel(Platform platform, int action) {
            Message msg = new Message();
            msg.what = MSG_ACTION_CALLBACK;
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = platform;
            UIHandler.sendMessage(msg, new UIHandlerCallback());
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            Message msg = new Message();
            msg.what = MSG_ACTION_CALLBACK;
            msg.arg1 = 1;
            msg.arg2 = action;
            msg.obj = platform;
            UIHandler.sendMessage(msg, new UIHandlerCallback());
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            t.printStackTrace();
            t.getMessage();
            Message msg = new Message();
            msg.what = MSG_ACTION_CALLBACK;
            msg.arg1 = 2;
            msg.arg2 = action;
            msg.obj = t;
            UIHandler.sendMessage(msg, new UIHandlerCallback());
        }
    }

    /**
     * The only message kind handled by UIHandlerCallback.
     */
    private static final int MSG_ACTION_CALLBACK = 2;
    /**
     * Server errorCode telling thirdLogin that the third-party account must first be registered.
     */
    private final String ERROR_CODE_THIRD_LOGIN_NEED_REGISTER = "3";

    /**
     * Runs the authorization outcome on the UI handler and updates the third-party fields. Every
     * path returns false.
     */
    private class UIHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // If this screen isn't the top activity of the running task, the result is dropped
            // without any toast.
            if (!isActivityOnTop()) return false;
            switch (msg.what) {
                case MSG_ACTION_CALLBACK: {
                    switch (msg.arg1) {
                        case 1: {
                            //成功
                            Platform platform = (Platform) msg.obj;
                            if (platform != null) {
                                // QQ maps to "tencent", not "QQ". A platform name matching none of
                                // the three leaves thirdtype and userId at their earlier values.
                                if (QQ.NAME.equals(platform.getName())) {
                                    thirdtype = "tencent";
                                    userId = platform.getDb().getUserId();
                                } else if (SinaWeibo.NAME.equals(platform.getName())) {
                                    thirdtype = "sina";
                                    userId = platform.getDb().getUserId();
                                } else if (Wechat.NAME.equals(platform.getName())) {
                                    thirdtype = "wechat";
                                    userId = platform.getDb().get("unionid");//获取unionid
                                }
                                String token = platform.getDb().getToken();// 该第三方平台的授权令牌
                                // The token and user id are joined as described on the field. An
                                // empty result leads to the toast below instead of a login
                                // request.
                                thirdtoken = TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) ? "" : token + "," + userId;

                                username = platform.getDb().getUserName();
                                userhead = platform.getDb().getUserIcon();

                                if (TextUtils.isEmpty(thirdtoken)) {
                                    showShortToast("获取第三方用户信息失败...请选择其他方式登录或注册~");
                                } else {
                                    LogUtil.d(LoginActivity.this, "UIHandlerCallback",
                                            "username = " + username + ",userhead = " + userhead + ",openId = " + platform.getDb().getUserId());
                                    thirdLogin();
                                }
                            }
                        }
                        break;
                        case 2: {
                            //错误
                            Object object = msg.obj;
                            // Errors are told apart by the exception's simple class name. Only the
                            // missing-WeChat and missing-QQ cases show a message; other errors
                            // stay silent.
                            String message = object.getClass().getSimpleName();
                            if ("WechatClientNotExistException".equals(message)
                                    || "WechatTimelineNotSupportedException".equals(message)) {
                                //未安装微信
                                Toast.makeText(getApplicationContext(), "请安装最新版手机微信", Toast.LENGTH_SHORT).show();

                            } else if ("QQClientNotExistException".equals(message)) {
                                //未安装QQ
                                Toast.makeText(getApplicationContext(), "请安装最新版手机QQ", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        case 3: {
                            //取消
                            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
            }
            return false;
        }
    }

    /**
     * Each branch gets the platform, calls SSOSetting(false), installs a new listener and calls
     * authorize(). Weibo additionally calls followFriend before authorizing. An unknown name does
     * nothing.
     */
    private void thirdAuth(String authName) {
        if ("sina".equals(authName)) {
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            platform.SSOSetting(false);
            MyPlatformActionListener pal = new MyPlatformActionListener();
            platform.setPlatformActionListener(pal);//覆写回调操作
            platform.followFriend("示例官方账号");//微博关注
            platform.authorize();//认证授权
        } else if ("wechat".equals(authName)) {
            Platform platform = ShareSDK.getPlatform(Wechat.NAME);
            platform.SSOSetting(false);
            MyPlatformActionListener pal = new MyPlatformActionListener();
            platform.setPlatformActionListener(pal);
            platform.authorize();
        } else if ("QQ".equals(authName)) {
            Platform platform = ShareSDK.getPlatform(QQ.NAME);
            platform.SSOSetting(false);
            MyPlatformActionListener pal = new MyPlatformActionListener();
            platform.setPlatformActionListener(pal);
            platform.authorize();
        }
    }

    /**
     * Reads only the first entry of getRunningTasks(1) and compares its top activity's class name
     * with this class's full name.
     */
    private boolean isActivityOnTop() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);
        String className = taskInfo.topActivity.getClassName();
        String thisName = LoginActivity.class.getName();
        return TextUtils.equals(className, thisName);
    }


    /**
     * 第三方登录
     */
    private void thirdLogin() {
        // Same guard as in thirdRegister, because both read thirdtoken.
        if (TextUtils.isEmpty(thirdtoken)) {
            showShortToast("获取第三方用户信息失败...请选择其他方式登录~");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("thirdtype", thirdtype);
        params.put("thirdtoken", thirdtoken);

        LogUtil.d(this, "thirdLogin", "thirdtype = " + thirdtype);
        // Uses a plain TextHttpResponseHandler so this method reads errorCode itself, and shows
        // and hides the loading indicator in onStart and onFinish.
        AsyncHttpClientUtil.post(LoginActivity.this, "https://api.service.example/AndroidApi/thirdparty.php?m=thirdparty", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("登录中...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(LoginActivity.this, "thirdLogin", "content = " + responseString);

                try {
                    JSONObject content = new JSONObject(responseString);
                    String errorCode = content.getString("errorCode");
                    // "0" gives a full login through loginSuccessProcess, which expects the user
                    // under "data". ERROR_CODE_THIRD_LOGIN_NEED_REGISTER leads to registration.
                    // Any other code shows the server's errorMsg.
                    if (TextUtils.equals(errorCode, "0")) {
                        //登录成功
                        loginSuccessProcess(content);
                    } else if (TextUtils.equals(errorCode, ERROR_CODE_THIRD_LOGIN_NEED_REGISTER)) {
                        thirdRegister();
                    } else {
                        // A missing errorMsg also throws and ends in the generic "登录失败" toast.
                        String msg = content.getString("errorMsg");
                        showShortToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("登录失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("登录失败,请检查网络");
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the indicator from onStart is always
                // hidden.
                dismissLoadingIndicator();
            }
        });
    }


    /**
     * 第三方注册
     */
    private void thirdRegister() {
        if (TextUtils.isEmpty(thirdtoken)) {
            showShortToast("获取第三方用户信息失败...请选择其他方式注册~");
            return;
        }
        // Hands the authorization results over as thirdtype, thirdtoken, nickname and portrait
        // extras, then closes this screen so the binding screen takes its place.
        Intent intent = new Intent(LoginActivity.this, PhoneBoundActivity.class);
        intent.putExtra("thirdtype", thirdtype);
        intent.putExtra("thirdtoken", thirdtoken);
        intent.putExtra("nickname", username);
        intent.putExtra("portrait", userhead);
        startActivity(intent);
        finish();
    }
}
