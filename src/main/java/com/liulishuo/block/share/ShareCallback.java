/*
 * Turns ShareSDK share results into short toasts. onComplete and onError put an outcome code in
 * arg1 (1 for success, 2 for failure), the action in arg2 and the platform in obj. They then post
 * the message to a Handler whose callback is this object, so handleMessage shows the toast on the
 * Handler's thread. A cancelled share sends no message and shows no toast.
 */
package com.liulishuo.block.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class ShareCallback implements Handler.Callback, PlatformActionListener {
	private static final String TAG = "ShareCallback";
	private Handler mHandler;
	private Context mContext;

	public ShareCallback(Context mContext) {
		try {
			mHandler = new Handler(this);
			this.mContext = mContext;

		} catch (Error error) {

		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		try {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = plat;
			mHandler.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		try {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = plat;
			mHandler.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	@Override
	public void onCancel(Platform plat, int action) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.arg1) {
				case 1:
					// 成功
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					// 失败
					break;
			}
		} catch (Exception e) {

		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

}
