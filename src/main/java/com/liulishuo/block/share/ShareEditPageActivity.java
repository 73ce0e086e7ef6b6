/*
 * Lets the user edit the share text before it is sent to one channel. onCreate reads the
 * ShareContent, the channel code and an optional tracking map from the launching Intent. It fills
 * the text box and shows the image from a URL or from a local file. The share button reports a
 * click when a map was given, writes the edited text back, passes the content to ShareHelper and
 * closes the screen. The header button hides the keyboard and closes the screen.
 */
package com.liulishuo.block.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareContent;
import com.liulishuo.block.uicontrol.widget.HeadView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.core.AppIconProvider;
import app.core.EventTracker;
import app.core.ImageLoaderHelper;
import app.core.ShareHelper;
import app.core.StreamUtils;

public class ShareEditPageActivity extends SubscriptionBaseFragmentActivity {
	private EditText contentEdit;
	private ShareContent shareContent;
	private ShareChannel shareChannel = ShareChannel.PL_FRIENDS;
	private TextView shareButton;
	private ImageView captureImage;

	/**
	 * Set only for local image paths; it stays null for URL images.
	 */
	private Bitmap mBitmap = null;
	private Map<String, String> shareMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blockshare_editpage);

		contentEdit = (EditText) findViewById(R.id.share_content_text);
		shareButton = (TextView) findViewById(R.id.share_text);
		captureImage = (ImageView) findViewById(R.id.capture_image);

		shareContent = (ShareContent) currentActivity.getIntent().getSerializableExtra("share_content");
		// With no channel extra, code 3 (PL_QQZONE) is used, which overrides the field's
		// PL_FRIENDS default.
		shareChannel = ShareChannel.valueOf(currentActivity.getIntent().getIntExtra("share_channel", ShareChannel.PL_QQZONE.toInt()));
		// Optional; when it is absent, the share click is not reported.
		shareMap = (HashMap<String, String>) currentActivity.getIntent().getSerializableExtra("share_map");

		contentEdit.setText(shareContent.getCommonShareText());
		if (!TextUtils.isEmpty(shareContent.getImagePath())) {

			// Paths starting with "http" go through the image loader along with the app icon
			// resource id; any other path is decoded as a local file.
			if (shareContent.getImagePath().startsWith("http")) {
				ImageLoaderHelper.getInstance().displayImage(captureImage,
						shareContent.getImagePath(),
						AppIconProvider.getIconResId());
			} else {
				mBitmap = loadBitmap(shareContent.getImagePath());
				captureImage.setImageBitmap(mBitmap);
			}
		} else {
			captureImage.setVisibility(View.GONE);
		}

		HeadView headView = (HeadView) findViewById(R.id.head_view);
		headView.setOnListener(new HeadView.OnHeadListener() {
			@Override
			public void onClick(View arg) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		});

		// Only Weibo and QQ Zone set a title here; other channels leave the header title
		// unchanged.
		switch (shareChannel) {
			case PL_WEIBO:
				headView.setTitle("分享到微博");
				break;
			case PL_QQZONE:
				headView.setTitle("分享到QQ空间");
				break;
		}

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (shareMap != null) {
					EventTracker.onClickEvent(currentActivity, "click_final_share", shareMap);
				}
				// The text is written back before sharing, so the edited text is what gets sent,
				// not the original.
				shareContent.setCommonShareText(contentEdit.getText().toString());
				ShareHelper.share(currentActivity,
						shareContent, shareChannel);
				finish();
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();

		EventTracker.onResume(currentActivity, "edit", "share");
	}

	/**
	 * Returns null when the file cannot be opened; the stream is closed in finally whether or not
	 * decoding succeeds.
	 */
	private Bitmap loadBitmap(String imagePath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imagePath);
			return BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				StreamUtils.closeQuietly(fis);
			}
		}
	}

}
