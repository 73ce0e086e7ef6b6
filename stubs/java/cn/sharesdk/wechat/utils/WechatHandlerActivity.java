package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity, which no registry serves: the page WeChat opens in
 * the app. An intent with the extra "ext_info" is a message to show (onShowMessageFromWXReq with a
 * WXAppExtendObject); one without is WeChat asking for a message (onGetMessageFromWXReq). It then closes.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extInfo = getIntent().getStringExtra("ext_info");
        if (extInfo != null) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = extInfo;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = object;
            onShowMessageFromWXReq(msg);
        } else {
            onGetMessageFromWXReq(new WXMediaMessage());
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
