package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's Platform, which no registry serves. share() reaches no SNS: it checks that
 * the params hold what the platform needs for the share type and reports the outcome to the listener
 * set before the call, on the main thread: onComplete when they do, onError naming what is missing.
 */
public class Platform {
    // share types the app sets (ShareHelper): a web page, or a web page with music
    private static final int TYPE_WEBPAGE = 4;
    private static final int TYPE_MUSIC = 5;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final PlatformActionListener target = listener;
        final String missing = missing(params);
        if (target == null) {
            return;
        }
        // ShareSDK delivers listener callbacks on a worker thread, whereas this stub posts them to
        // the main looper. A Robolectric test therefore sees the outcome only after idling the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing == null) {
                    target.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    target.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException(name + " share without " + missing));
                }
            }
        });
    }

    private String missing(ShareParams sp) {
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            if (TextUtils.isEmpty(sp.title)) {
                return "title";
            }
            if (sp.shareType == TYPE_MUSIC) {
                return TextUtils.isEmpty(sp.musicUrl) ? "musicUrl" : null;
            }
            if (sp.shareType == TYPE_WEBPAGE) {
                return TextUtils.isEmpty(sp.url) ? "url" : null;
            }
            return "shareType";
        }
        if (QZone.NAME.equals(name)) {
            if (TextUtils.isEmpty(sp.title)) {
                return "title";
            }
            return TextUtils.isEmpty(sp.titleUrl) ? "titleUrl" : null;
        }
        return TextUtils.isEmpty(sp.text) ? "text" : null;
    }

    public static class ShareParams {
        private int shareType;
        private String text;
        private String imageUrl;
        private String imagePath;
        private String url;
        private String musicUrl;
        private String title;
        private String titleUrl;
        private String site;
        private String siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMusicUrl(String musicUrl) {
            this.musicUrl = musicUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
