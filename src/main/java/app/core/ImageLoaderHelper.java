/*
 * Singleton wrapper over Universal Image Loader that shows images in ImageViews with rounded
 * corners, memory and disk caching, and a per-call placeholder. A shared listener fades an image
 * in only the first time its URI loads in the process, tracked in a static synchronized list.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;

	private DisplayImageOptions displayOptions;
	private ImageLoadingListener fadeListener = new FadeInListener();
	private ImageLoader imageLoader;

	private ImageLoaderHelper() {
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(AppIconProvider.getIconResId())
				.showImageForEmptyUri(AppIconProvider.getIconResId())
				.showImageOnFail(AppIconProvider.getIconResId())
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	public static ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void displayImage(ImageView img, String url, int defaultResId) {
		// Absolute local paths such as /sdcard/a.jpg are wrapped into the library's file-scheme
		// URI so the loader reads them as files; null passes through unchanged.
		if (url != null && url.startsWith(File.separator)) {
			url = ImageDownloader.Scheme.FILE.wrap(url);
		}
		// Options are rebuilt on each call so defaultResId serves as the loading, empty and
		// failure image; 20 is the corner radius passed to RoundedBitmapDisplayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		imageLoader.displayImage(url, img, options, fadeListener);
	}

	static class FadeInListener extends SimpleImageLoadingListener {
		/**
		 * Static and never cleared, so it grows by one entry for each distinct URI loaded.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList
				(new LinkedList<String>());

		private FadeInListener() {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
		                              Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only on the first successful load of a URI; later loads of
				// it, such as from cache, appear without animation.
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
