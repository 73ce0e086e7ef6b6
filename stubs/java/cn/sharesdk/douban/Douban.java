package cn.sharesdk.douban;

/**
 * Stand-in for ShareSDK's Douban platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class Douban {
    public static final String NAME = "Douban";
}
