/*
 * Drives an identity-authentication prompt from a host activity. A confirm dialog leads to a popup
 * that shows a rotating carousel of sample images and a button that opens MyAuthenticationActivity
 * for a result. getAuthData fetches the carousel image URLs into the bannerList field, and
 * showDialog hands that same instance to the banner. getAuthData therefore needs to have succeeded
 * before showDialog for the carousel to have pages. updateUserInfo is separate: it posts a user id
 * and stores the returned user profile through GlobalInfoManager.
 */
package com.vallenia.project.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.BannerBean;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testauth.MyAuthenticationActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialogUtils {
    private Activity activity;
    /**
     * Created once in the constructor and never reassigned, only cleared and refilled, so the
     * reference that getAuthData returns stays the live list.
     */
    private List<BannerBean> bannerList;

    public AuthDialogUtils(Activity activity) {
        this.activity = activity;
        bannerList = new ArrayList<>();
    }

    /**
     * Cancel only closes the dialog, while confirm opens the carousel popup with the same
     * requestCode.
     */
    public void alertAuthDialog(String message, final int requestCode) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(requestCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showDialog(final int requestCode) {
        View arrowView = View.inflate(activity, R.layout.my_personal_dialog, null);
        ImageView iv_close = (ImageView) arrowView.findViewById(R.id.iv_close);
        ImageView iv_sure = (ImageView) arrowView.findViewById(R.id.iv_sure);
        // The popup is built and shown first, and the banner is then looked up inside the same
        // inflated view and configured.
        final PopWindow popWindow = new PopWindow.Builder(activity)
                .setStyle(PopWindow.PopWindowStyle.PopAlert)
                .setView(arrowView)
                .show();
        ConvenientBanner banner = (ConvenientBanner) arrowView.findViewById(R.id.banner);
        banner.setPages(new CBViewHolderCreator<AuthBannerHolderView>() {
                            @Override
                            public AuthBannerHolderView createHolder() {
                                return new AuthBannerHolderView(activity);
                            }
                        }, bannerList)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Advances the carousel every 2500 ms.
        banner.startTurning(2500);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, and requestCode comes back to the host activity's
                // onActivityResult when the authentication screen finishes.
                popWindow.dismiss();
                Intent intent = new Intent(activity, MyAuthenticationActivity.class);
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    // The returned list is filled asynchronously when the request succeeds.
    public List<BannerBean> getAuthData() {
        // The request sends no parameters.
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.post(activity, "https://api.mural.example/AndroidApi/mtx_public_thumb.php?m=public_thumb", params, new ResponseHandler(activity, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                JSONObject data = content.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("card");
                // The list is cleared before it is refilled, so the previous entries are replaced
                // rather than added to. For example, two successful calls that each return 3 URLs
                // leave 3 entries, not 6.
                if (jsonArray != null) {
                    bannerList.clear();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        // Each array element is cast to String, so the card array must hold plain
                        // URL strings.
                        String img = (String) jsonArray.get(i);
                        bannerList.add(new BannerBean(img));
                    }
                }
            }
        });
        // Returns at once, before the response arrives, so the list is empty or still holds the
        // previous result until the callback runs.
        return bannerList;
    }

    public void updateUserInfo(final Context context, String userid) {
        RequestParams params = new RequestParams();
        // The user id is the only parameter sent.
        params.put("userid", userid);
        AsyncHttpClientUtil.post(context, "https://api.mural.example/AndroidApi/user.php?m=change", params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                JSONObject data = content.getJSONObject("data");
                Gson gson = new Gson();
                // The data object is turned back into a JSON string so that Gson can map it onto
                // LoginUserInfoDelegate.
                LoginUserInfoDelegate infoBean = gson.fromJson(data.toString(), LoginUserInfoDelegate.class);
                GlobalInfoManager.updateUserInfo(context, infoBean);
            }

            // Overridden with an empty body, so nothing runs here when the request ends.
            @Override
            public void onFinish() {
            }
        });
    }
}
