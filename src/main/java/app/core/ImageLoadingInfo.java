package app.core;

import java.util.concurrent.locks.ReentrantLock;

public final class ImageLoadingInfo {

	public final String uri;
	public final ImageRequest imageAware;
	public final LoadingOptions options;
	public final DisplayConfiguration configuration;
	public final ImageDisplayListener listener;
	public final ProgressListener progressListener;
	public final ReentrantLock loadFromUriLock;
	public final String memoryCacheKey;

	public ImageLoadingInfo(String uri, ImageRequest imageAware, LoadingOptions options,
			String memoryCacheKey, DisplayConfiguration configuration,
			ImageDisplayListener listener,
			ProgressListener progressListener,
			ReentrantLock loadFromUriLock) {
		this.uri = uri;
		this.imageAware = imageAware;
		this.options = options;
		this.configuration = configuration;
		this.listener = listener;
		this.progressListener = progressListener;
		this.loadFromUriLock = loadFromUriLock;
		this.memoryCacheKey = memoryCacheKey;
	}
}
