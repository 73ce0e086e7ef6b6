package app.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;

	private DisplayOptions displayOptions;
	private ImageDisplayListener fadeListener = new FadeInListener();
	private ImageLoader imageLoader;

	private ImageLoaderHelper() {
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayOptions.Builder()
				.showImageOnLoading(AppIconProvider.getIconResId())
				.showImageForEmptyUri(AppIconProvider.getIconResId())
				.showImageOnFail(AppIconProvider.getIconResId())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedCornerDisplayer(20))
				.build();
	}

	public static ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void displayImage(ImageView img, String url, int size) {
		DisplayOptions options = new DisplayOptions.Builder()
				.showImageOnLoading(AppIconProvider.getIconResId())
				.showImageForEmptyUri(AppIconProvider.getIconResId())
				.showImageOnFail(AppIconProvider.getIconResId())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedCornerDisplayer(20))
				.build();
		imageLoader.displayImage(url, img, options, fadeListener);
	}

	static class FadeInListener extends SimpleImageLoadingListener {
		static final List<String> loadedUrls = Collections.synchronizedList
				(new LinkedList<String>());

		private FadeInListener() {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
		                              Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					ViewAnimator.fadeIn(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
