package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
