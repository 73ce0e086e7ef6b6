package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (as ShareSDK wraps it), which no registry serves:
 * a message from WeChat and the object it carries.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
