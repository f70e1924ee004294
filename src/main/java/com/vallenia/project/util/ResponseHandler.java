package com.vallenia.project.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求的通用回调：按需显示loading，解析返回的json，errorCode为"0"时把整个json交给
 * OnSuccessContentParse，否则提示errorMsg；请求失败时提示用户
 */
public abstract class ResponseHandler extends TextHttpResponseHandler {

    private Context context;
    private boolean showLoading;
    private String loadingText;
    private ProgressDialog loadingDialog;

    /**
     * @param context     发起请求的页面
     * @param showLoading 请求过程中是否显示loading
     * @param loadingText loading文本，为空时显示默认文本
     */
    public ResponseHandler(Context context, boolean showLoading, String loadingText) {
        this.context = context;
        this.showLoading = showLoading;
        this.loadingText = loadingText;
    }

    /**
     * errorCode为"0"时调用，参数为整个返回的json（数据在"data"下）
     */
    protected abstract void OnSuccessContentParse(JSONObject response) throws JSONException;

    @Override
    public void onStart() {
        super.onStart();
        // A dialog needs a window, so it is shown only for a running Activity.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(TextUtils.isEmpty(loadingText) ? "处理中，请稍候..." : loadingText);
            loadingDialog.show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject response = null;
        try {
            response = new JSONObject(responseString);
            String errorCode = response.getString(NetWorkUtil.ERROR_CODE);
            if (TextUtils.equals(errorCode, NetWorkUtil.CORRECT_ERROR_CODE)) {
                OnSuccessContentParse(response);
            } else {
                showToast(response.optString(NetWorkUtil.ERROR_MSG));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body without the errorCode envelope is a failed request; a page's own parse of a
            // valid answer (such as "" for an empty list) is not.
            if (response == null || !response.has(NetWorkUtil.ERROR_CODE)) {
                onFailure(statusCode, headers, responseString, e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        showToast("网络请求失败，请稍后重试");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showToast(String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
