/*
 * Picks the channel named by the manifest meta-data value UMENG_CHANNEL, matched against the enum
 * names ignoring case. Missing meta-data, a missing or unknown name, or a failed package lookup
 * all give Official.
 */
package com.liulishuo.block.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel the app was published through, from the manifest's meta-data UMENG_CHANNEL.
 */
public class ChannelHelper {

    public enum Channel {
        Official, Google
    }

    public static Channel getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String name = info.metaData.getString("UMENG_CHANNEL");
                for (Channel channel : Channel.values()) {
                    // equalsIgnoreCase lets "google" or "GOOGLE" select Google. A null name never
                    // matches, so it falls through to Official.
                    if (channel.name().equalsIgnoreCase(name)) {
                        return channel;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return Channel.Official;
    }
}
