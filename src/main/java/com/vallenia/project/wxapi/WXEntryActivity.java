/*
 * Handles messages arriving from WeChat through the ShareSDK handler base class: a get-message
 * request relaunches this app through its launch intent, and a show-message request toasts the
 * extInfo text when the message carries an app-extend object.
 */
package com.vallenia.project.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage){
        //从微信跳转回App
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(launchIntent);//重新启动app
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage){
        if(wxMediaMessage != null && wxMediaMessage.mediaObject != null && wxMediaMessage.mediaObject instanceof  WXAppExtendObject){
            WXAppExtendObject appExtend = (WXAppExtendObject)wxMediaMessage.mediaObject;
            Toast.makeText(this,appExtend.extInfo,Toast.LENGTH_SHORT).show();
        }
    }
}
