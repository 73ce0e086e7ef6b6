package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform, which no registry serves: only its name, by which
 * ShareSDK.getPlatform finds it.
 */
public class QZone {
    public static final String NAME = "QZone";
}
