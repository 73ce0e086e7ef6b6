package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (the social share SDK), which no registry serves: the entry point ShareHelper
 * calls. Its platforms reach no SNS; they check what is shared and report back (see Platform).
 */
public class ShareSDK {

    public static void initSDK(Context context) {
        // no app key or platform settings to load off a device
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
