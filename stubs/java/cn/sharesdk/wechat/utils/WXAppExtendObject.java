package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's WXAppExtendObject (as ShareSDK wraps it), which no registry serves:
 * the app's own info that a message from WeChat carries.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
