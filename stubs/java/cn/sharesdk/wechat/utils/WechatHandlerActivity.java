// Plain stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils), which no registry
// serves: the activity WeChat hands its messages to. WeChat is not available here, so no message
// ever arrives: the activity closes at once and the two message hooks are left to subclasses.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
