package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
