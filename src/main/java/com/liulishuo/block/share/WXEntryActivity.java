/*
 * Handles requests from WeChat. App-message requests are ignored. A show-message request that
 * carries a WXAppExtendObject shows its extInfo as a short toast, and any exception is swallowed.
 */
package com.liulishuo.block.share;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
	/** 处理微信发出的向第三方应用请求app message */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** 处理微信向第三方应用发起的消息 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		try {
			if (msg != null && msg.mediaObject != null
					&& (msg.mediaObject instanceof WXAppExtendObject)) {
				WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
				Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}
}
