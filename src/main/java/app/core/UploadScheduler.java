package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the upload of the recordings (FLAC files) to the bucket of OssClientProvider.
 */
public class UploadScheduler {

    public static void register(CacheUploader uploader) {
        uploader.init(AppInitializer.getContext(), StoragePaths.getInstance().getTempDir(),
                OssClientProvider.getInstance().getBucket(),
                new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }
}
