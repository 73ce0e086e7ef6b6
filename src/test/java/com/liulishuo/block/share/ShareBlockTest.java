/*
 * Drives the share edit page and two pages hosted through the ShareSDK classes under Robolectric,
 * checking what the user sees. The share helper opens ShareEditPageActivity with a content object
 * and a channel, swaps the prefilled text for an edited one and taps share. The platform posts its
 * outcome to the main looper, so the looper is idled before any toast is read.
 */
package com.liulishuo.block.share;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.sina.weibo.SinaWeibo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareBlockTest {

    /**
     * The page must prefill exactly the common share text; edited is what is then sent, and the
     * page must start finishing as soon as share is tapped.
     */
    private static void share(ShareContent content, ShareChannel channel, String edited) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareEditPageActivity.class)
                .putExtra("share_content", content).putExtra("share_channel", channel.toInt());
        ShareEditPageActivity page = Robolectric.buildActivity(ShareEditPageActivity.class, intent).setup().get();
        EditText text = (EditText) page.findViewById(R.id.share_content_text);
        assertEquals(content.getCommonShareText(), text.getText().toString());
        text.setText(edited);
        page.findViewById(R.id.share_text).performClick();
        assertTrue(page.isFinishing());
        // The outcome runs as a posted task on the main looper, so without this idle no toast for
        // this share would exist yet when the caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void editPageSharesToThePlatformAndToastsTheOutcome() {
        ShareContent content = new ShareContent();
        content.setCommonShareText("I can say 你好");
        content.setWeixinTitle("Babel Chinese");
        content.setShareUrl("http://example.com/share/1");
        // The text is unchanged and a title and share URL are set, so this share is expected to
        // succeed.
        share(content, ShareChannel.PL_FRIENDS, "I can say 你好");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Weibo shares the edited text: emptied, there is nothing to share
        share(content, ShareChannel.PL_WEIBO, "");
        // This second share's toast becomes the latest, so the assertion reads only the Weibo
        // outcome and not the earlier success.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatEntryAndAuthorizePageOpen() {
        // An ext_info extra takes the show-message path; its info is expected as a toast, and the
        // page closes afterwards.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("ext_info", "lesson 3")).setup().get();
        assertEquals("lesson 3", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // The page builds the AuthorizeAdapter named in manifest meta-data and hands it the
        // platform extra. The checks confirm that the app's head view was placed in the title bar
        // and shows the platform's display name.
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class,
                new Intent().putExtra("platform", SinaWeibo.NAME)).setup().get();
        assertTrue(page.findViewById(R.id.head_view).getParent() instanceof TitleLayout);
        assertEquals("微博", ((TextView) page.findViewById(R.id.blockhead_title_text)).getText().toString());
    }
}
