package app.core;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.liulishuo.block.share.ShareCallback;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;

public class ShareHelper {
	
	public static void share(final Context ctx, ShareContent shareContent, ShareChannel channel) {
		// The SDK is initialised on every call, before any platform is fetched.
		ShareSDK.initSDK(ctx);

		switch (channel) {
			case PL_WEIBO: {
				// 新浪微博
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);

				// text是分享文本
				sp.setText(shareContent.getCommonShareText());
				
				// imagePath是图片的本地路径
				if (! TextUtils.isEmpty(shareContent.getImagePath())) {
					if (shareContent.getImagePath().startsWith("http://") || shareContent.getImagePath().startsWith("https://")) {
						sp.setImageUrl(shareContent.getImagePath());
					} else {
						sp.setImagePath(shareContent.getImagePath());
					}
				}

				Platform weibo = ShareSDK.getPlatform(ctx, SinaWeibo.NAME);
				weibo.setPlatformActionListener(new ShareCallback(ctx));
				weibo.share(sp);
			}
			break;

			case PL_CIRCLE: {
				// 朋友圈
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);

				// imagePath是图片的本地路径
				if (! TextUtils.isEmpty(shareContent.getImagePath())) {
					if (shareContent.getImagePath().startsWith("http://") || shareContent.getImagePath().startsWith("https://")) { // 网络图片
						sp.setImageUrl(shareContent.getImagePath());
					} else {
						sp.setImagePath(shareContent.getImagePath());
					}
				}

				sp.setUrl(shareContent.getShareUrl());
				
				// 音频分享
				if (!TextUtils.isEmpty(shareContent.getAudioUrl())) {
					sp.setMusicUrl(shareContent.getAudioUrl());
					// An audio URL replaces the type set above with 5 and attaches the music URL.
					sp.setShareType(5);
				}

				sp.setTitle(shareContent.getWeixinTitle());
				// The WeChat channels use the WeChat-specific title and text, while Weibo uses the
				// common share text.
				sp.setText(shareContent.getWechatShareText());
				
				Platform weixin = ShareSDK.getPlatform(ctx, WechatMoments.NAME);
				weixin.setPlatformActionListener(new ShareCallback(ctx));
				weixin.share(sp);
			}
			break;

			case PL_FRIENDS: {
				// 微信好友
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(4);

				sp.setUrl(shareContent.getShareUrl());
				
				// imagePath是图片的本地路径
				if (! TextUtils.isEmpty(shareContent.getImagePath())) {
					if (shareContent.getImagePath().startsWith("http://") || shareContent.getImagePath().startsWith("https://")) { // 网络图片，
						sp.setImageUrl(shareContent.getImagePath());
					} else {
						sp.setImagePath(shareContent.getImagePath());
					}
				}
				
				sp.setTitle(shareContent.getWeixinTitle());
				
				// text是分享文本
				sp.setText(shareContent.getWechatShareText());
				
				// 音频分享
				if (!TextUtils.isEmpty(shareContent.getAudioUrl())) {
					sp.setMusicUrl(shareContent.getAudioUrl());
					sp.setShareType(5);
				}
				
				Platform weixin = ShareSDK.getPlatform(ctx, Wechat.NAME);
				weixin.setPlatformActionListener(new ShareCallback(ctx));
				weixin.share(sp);
			}
			break;

			case PL_QQZONE: {
				// Unlike the other cases, no share type is set for QZone.
				final Platform.ShareParams sp = new Platform.ShareParams();
				
				// title标题，在qq空间使用
				sp.setTitle(shareContent.getCommonShareText());
				
				// text是分享文本
				if (! TextUtils.isEmpty(shareContent.getQqZoneContent())) {
					// QZone content falls back to the common share text when empty; the common
					// text is also used as the title.
					sp.setText(shareContent.getQqZoneContent());
				} else {
					sp.setText(shareContent.getCommonShareText());
				}
				
				// The share URL serves both as the title link and as the site URL below.
				sp.setTitleUrl(shareContent.getShareUrl());
				// imagePath是图片的本地路径
				if (! TextUtils.isEmpty(shareContent.getImagePath())) {
					if (shareContent.getImagePath().startsWith("http://") || shareContent.getImagePath().startsWith("https://")) {
						sp.setImageUrl(shareContent.getImagePath());
					} else {
						sp.setImagePath(shareContent.getImagePath());
					}
				}
				// 分享此信息的网站名称
				sp.setSite("示例站点");
				// 分享此信息的网站地址
				sp.setSiteUrl(shareContent.getShareUrl());

				Platform qzone = ShareSDK.getPlatform(ctx, QZone.NAME);
				qzone.setPlatformActionListener(new ShareCallback(ctx));
				qzone.share(sp);
			}
			break;

			// Unhandled channels return silently after the SDK is initialised.
			default: {

			}
			break;
		}
	}
}
