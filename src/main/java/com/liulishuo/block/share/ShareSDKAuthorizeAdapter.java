/*
 * Replaces the title bar of ShareSDK's authorization page with the app's HeadView, titled by the
 * platform being authorized. The head's button injects a Back key press, so the page reacts as if
 * Back were pressed. The pop-up animation is turned off and a fade-in transition is used instead.
 */
package com.liulishuo.block.share;

import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.liulishuo.block.uicontrol.widget.HeadView;

/**
 * ShareSDK的授权适配器
 * 屏蔽shareSDK自带的标题栏
 */
public class ShareSDKAuthorizeAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		TitleLayout llTitle = getTitleLayout();
		LayoutInflater inflater = LayoutInflater.from(llTitle.getContext());
		View sharedtitle = inflater.inflate(R.layout.blockshare_authorize_head, null);
		// Old title views are cleared first so that only the app header shows.
		llTitle.removeAllViewsInLayout();
		llTitle.addView(sharedtitle);
		HeadView headerView = (HeadView) sharedtitle.findViewById(R.id.head_view);

		String platformName = getPlatformName();
		// Platforms other than Sina Weibo, QZone, Renren and Douban keep this empty title.
		String title = "";

		if (platformName.compareTo(SinaWeibo.NAME) == 0) {
			title = "微博";
		} else if (platformName.compareTo(QZone.NAME) == 0) {
			title = "QQ";
		} else if (platformName.compareTo(Renren.NAME) == 0) {
			title = "人人";
		} else if (platformName.compareTo(Douban.NAME) == 0) {
			title = "豆瓣";
		}

		headerView.setTitle(title);
		headerView.setOnListener(new HeadView.OnHeadListener() {

			@Override
			public void onClick(View view) {
				// simulate a back key press off the main thread
				new Thread() {
					@Override
					public void run() {
						try {
							// Synchronous key injection waits for the event to be handled and is
							// not allowed on the main thread; any failure is ignored.
							Instrumentation inst = new Instrumentation();
							inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);

						} catch (Exception e) {

						}

					}
				}.start();
			}
		});
		disablePopUpAnimation();
		getActivity().overridePendingTransition(R.anim.effect_fade_in, 0);
	}

	@Override
	public void onDestroy() {

	}

}
