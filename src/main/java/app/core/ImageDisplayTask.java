package app.core;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.LoadAndDisplayImageTask;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;

final class ImageDisplayTask
        implements Runnable {

    private final ImageTaskScheduler engine;
    private final Bitmap bitmap;
    private final ImageLoadingInfo loadingInfo;
    private final Handler handler;

    public ImageDisplayTask(ImageTaskScheduler url, Bitmap bitmap, ImageLoadingInfo handler, Handler loadingInfo) {
        this.engine = url;
        this.bitmap = bitmap;
        this.loadingInfo = handler;
        this.handler = loadingInfo;
    }

    @Override
    public void run() {
        Logger.debug("PostProcess image before displaying [%s]", new Object[]{this.loadingInfo.memoryCacheKey});
        Bitmap bmp = this.loadingInfo.configuration.getPostProcessor().process(this.bitmap);
        BitmapDisplayTask displayBitmapTask = new BitmapDisplayTask(bmp, this.loadingInfo, this.engine, LoadedFrom.MEMORY_CACHE);
        LoadAndDisplayImageTask.runTask(displayBitmapTask, this.loadingInfo.configuration.isSyncLoading(), this.handler, this.engine);
    }
}
