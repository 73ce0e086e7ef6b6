package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
