// Plain stand-in for ShareSDK (cn.sharesdk), which no registry serves: sign-in and share are not
// available here. initSDK does nothing; getPlatform gives the platform object of a name (null for
// an unknown name), whose sign-in and share report that the platform is not available.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            Platform platform = Wechat.NAME.equals(name) ? new Wechat()
                    : WechatMoments.NAME.equals(name) ? new WechatMoments()
                    : QQ.NAME.equals(name) ? new QQ()
                    : QZone.NAME.equals(name) ? new QZone()
                    : SinaWeibo.NAME.equals(name) ? new SinaWeibo() : null;
            if (platform == null) return null;
            platforms.put(name, platform);
        }
        return platforms.get(name);
    }
}
