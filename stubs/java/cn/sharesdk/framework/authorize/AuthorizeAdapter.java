package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

/**
 * Stand-in for ShareSDK's AuthorizeAdapter, which no registry serves: the app's hook into the authorize
 * page. AuthorizeActivity binds it to its host (activity, title bar, platform) and calls onCreate/onDestroy.
 */
public class AuthorizeAdapter {
    Activity activity;
    TitleLayout titleLayout;
    String platformName;

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void disablePopUpAnimation() {
        // the stand-in page opens without a pop-up animation
    }
}
