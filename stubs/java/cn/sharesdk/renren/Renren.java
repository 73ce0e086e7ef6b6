package cn.sharesdk.renren;

/**
 * Stand-in for ShareSDK's Renren platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class Renren {
    public static final String NAME = "Renren";
}
