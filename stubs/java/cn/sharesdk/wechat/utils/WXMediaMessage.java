// Plain stand-in for ShareSDK's WXMediaMessage (cn.sharesdk.wechat.utils), which no registry
// serves: a message from WeChat and the media object it carries.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
