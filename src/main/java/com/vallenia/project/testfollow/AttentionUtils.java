/*
 * Sends a follow request from the logged-in user for tuserid and ignores the reply.
 */
package com.vallenia.project.testfollow;

import android.content.Context;
import android.text.TextUtils;

import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注工具类
 */
public class AttentionUtils {
    /**
     * 关注
     */
    public static void attention(Context context,String tuserid){
        // This returns silently when nobody is logged in or tuserid is null or empty, so callers
        // get no signal.
        if(GlobalInfoManager.getUserInfo(context)==null||TextUtils.isEmpty(tuserid)){
            return;
        }
        RequestParams params=new RequestParams();
        params.put("userid",GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("tuserid",tuserid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
        AsyncHttpClientUtil.post(context, "https://api.app.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(context,false,"") {
            // The success handler is empty, so no local state changes when the reply arrives.
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }
        });
    }
}
