/*
 * Splash screen that decides where the app goes next. On a first launch, tracked by the
 * isFirstLogin flag in the mtx preferences, it clears the flag and opens the boot page after one
 * second. On later launches it requests a start advertisement and, if user info is stored,
 * refreshes it in the background. A loaded advertisement image starts a countdown to
 * Home2Activity, skip opens it at once, and tapping the image opens the advertisement and then
 * home when that screen returns. Navigation runs through the shared handler and timer, which the
 * exit paths cancel or clear.
 */
package com.vallenia.project.ui.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.bean.StartAdvertisement;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.StartAdverActivity;
import com.vallenia.project.test.StartBootpageActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
    /**
     * Shared image options: the background colour shows while loading, for an empty URI and on
     * failure. Images are cached on disk but not in memory, scaled to the exact view size, decoded
     * as RGB_565 at two bytes per pixel, faded in over 240 ms and turned by their EXIF data.
     */
    public static DisplayImageOptions WhiteBgOption = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.color.color_bg)
            .showImageForEmptyUri(R.color.color_bg)
            .showImageOnFail(R.color.color_bg)
            .cacheInMemory(false).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(240))
            .considerExifParams(true)
            .build();
    /**
     * Message codes: 101 opens the boot page and 102 opens Home2Activity.
     */
    private static final int HANDLER_BOOT_PAGE_START = 101;
    private static final int HANDLER_MESSAGE_START = 102;
    private TextView tv_skip;
    private LinearLayout ll_skip;
    private FrameLayout ll_content;
    private ImageView iv;
    private TextView tv;
    /**
     * Null until an advertisement image has loaded and goLoginHome runs.
     */
    private CountDownTimer timer;
    /**
     * Created with the activity on the main thread, so messages run on the main looper. It is set
     * to null after an advertisement tap and in onDestroy, which is why each use checks for null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_START:
                    // Cancelling first stops later ticks from sending this message again.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // If an earlier message or the skip tap already finished this screen, a second
                    // message opens nothing.
                    if (!isFinishing()) {
                        startActivity(new Intent(StartActivity.this, Home2Activity.class));
                        finish();
                    }
                    break;
                case HANDLER_BOOT_PAGE_START:
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (!isFinishing()) {
                        startActivity(new Intent(StartActivity.this, StartBootpageActivity.class));
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        ll_skip = (LinearLayout) findViewById(R.id.ll_skip);
        ll_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip stops the countdown and drops pending messages before opening home. After
                // an advertisement tap the handler is null, so skip then does nothing.
                if (timer != null) {
                    timer.cancel();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.removeMessages(HANDLER_MESSAGE_START);
                    if (!isFinishing()) {
                        startActivity(new Intent(StartActivity.this, Home2Activity.class));
                        finish();
                    }
                }

            }
        });

    }

    @Override
    protected void initData() {
        SharedPreferences sp = getSharedPreferences("mtx", Context.MODE_PRIVATE);
        // The default is true, so a fresh install or cleared data counts as a first launch.
        boolean stateFirst = sp.getBoolean("isFirstLogin", true);
        if (stateFirst) {
            // 进入引导页
            goFirstLoginHome();
        } else {
            // The advertisement request runs on every later launch; only the user refresh needs
            // stored user info, and navigation does not wait for that refresh.
            getImageData();
            if (GlobalInfoManager.getUserInfo(this) == null) {
                return;
            }
            updateUserInfo();
        }
    }

    /**
     * 用户信息更新*
     */
    private void updateUserInfo() {
        // Posts the stored user id and, on success, replaces the stored user info with the data
        // object parsed by Gson.
        RequestParams requestParams = new RequestParams();
        if (GlobalInfoManager.getUserInfo(this) != null) {
            requestParams.put("userid", GlobalInfoManager.getUserInfo(StartActivity.this).getUserid());
            AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/user.php?m=change",
                    requestParams, new ResponseHandler(this, false, "") {
                        @Override
                        protected void OnSuccessContentParse(JSONObject jobj) throws JSONException {
                            // A response without a data object throws JSONException here, leaving
                            // the stored info unchanged.
                            JSONObject json = jobj.getJSONObject("data");
                            Gson gson = new Gson();
                            LoginUserInfoDelegate delegate = gson.fromJson(json.toString(), LoginUserInfoDelegate.class);
                            GlobalInfoManager.updateUserInfo(StartActivity.this, delegate);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }

    /**
     * 获取广告位信息
     */
    public void getImageData() {
        RequestParams requestParams = new RequestParams();
        AsyncHttpClientUtil.post(this, "https://api.artapp.example/AndroidApi/mtx_index.php?m=start", requestParams, new ResponseHandler(this, false, "") {
            // Lets onFinish see what the success callback parsed; it stays null unless parsing ran
            // to the end.
            private StartAdvertisement advertisement;

            @Override
            protected void OnSuccessContentParse(JSONObject jobj) throws JSONException {
                JSONObject json = jobj.getJSONObject("data");
                Gson gson = new Gson();
                advertisement = gson.fromJson(json.toString(), StartAdvertisement.class);
            }

            @Override
            public void onFinish() {
                // With an advertisement, setImageWith either starts the countdown or falls back to
                // home. Without one, skip is hidden and home opens after one second.
                if (advertisement != null) {
                    setImageWith(advertisement.getImages(), iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 进入广告位
                            Intent intent = new Intent(StartActivity.this, StartAdverActivity.class);
                            intent.putExtra("url", advertisement.getUrl());
                            intent.putExtra("title", advertisement.getTitle());
                            // onActivityResult checks request code 100 to go home when the
                            // advertisement screen returns.
                            startActivityForResult(intent, 100);
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                handler.removeMessages(HANDLER_MESSAGE_START);
                                // A null handler also keeps the countdown, skip and goUnLoginHome
                                // from navigating while the advertisement is open.
                                handler = null;
                            }
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    });
                } else {
                    ll_skip.setVisibility(View.GONE);
                    goUnLoginHome();
                }
            }
        });
    }

    /**
     * 已登录进入作品展示连*
     */
    private void goLoginHome() {
        // Four-second countdown with one-second ticks. The label shows whole seconds left by
        // integer division, so 2999 ms reads 2. When a tick reads 1, the home message is sent with
        // no delay, so home opens before the timer's own end and onFinish has nothing to do.
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_skip.setText((millisUntilFinished / 1000) + "秒");
                if ((millisUntilFinished / 1000) == 1) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_START, 0);
                    }

                }
            }

            @Override
            public void onFinish() {

            }
        }.start();

    }

    /**
     * 未登陆进入作品展示*
     */
    private void goUnLoginHome() {
        // Opens home after one second, or does nothing if the handler is already null.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_START, 1000);
        }
    }

    /**
     * 进入引导页*
     */
    private void goFirstLoginHome() {
        // The flag is cleared before the boot page is scheduled, so the next launch takes the
        // advertisement path even if this one is left early.
        SharedPreferences sp = getSharedPreferences("mtx", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putBoolean("isFirstLogin", false);
        edt.apply();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(HANDLER_BOOT_PAGE_START, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message and stops the countdown so that neither can open a screen
        // after this one is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(HANDLER_MESSAGE_START);
            handler.removeMessages(HANDLER_BOOT_PAGE_START);
            handler = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 100, cancelled or not, leads to Home2Activity.
        if (requestCode == 100) {
            startActivity(new Intent(StartActivity.this, Home2Activity.class));
            finish();
        }
    }

    /**
     * 设置图片
     *
     * @param netImageUrl
     * @param iv
     */
    public void setImageWith(String netImageUrl, ImageView iv) {
        // With a null view or empty URL nothing is shown, no countdown starts and home opens
        // after 1 s.
        if (iv == null || TextUtils.isEmpty(netImageUrl)) {
            goUnLoginHome();
            return;
        }
        iv.setVisibility(View.VISIBLE);
        // 设置图片以填满iv的大小
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A view already tagged with this URL returns without loading and without scheduling any
        // navigation.
        if (iv.getTag() != null && iv.getTag().equals(netImageUrl)) {
            return;
        } else {
            // Loading is asynchronous. A cancelled load neither starts the countdown nor opens
            // home.
            ImageLoader.getInstance().displayImage(netImageUrl, iv,
                    WhiteBgOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            goUnLoginHome();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Skip and the countdown appear only once the image has loaded. A
                            // failed load starts neither and opens home after 1 s.
                            ll_skip.setVisibility(View.VISIBLE);
                            goLoginHome();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            // The URL is tagged right after the request is queued, so the tag check above ignores
            // a repeat call with the same URL.
            iv.setTag(netImageUrl);
        }

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_start;
    }
}
