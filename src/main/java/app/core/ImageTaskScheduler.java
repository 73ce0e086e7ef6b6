package app.core;

import com.nostra13.universalimageloader.core.LoadAndDisplayImageTask;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageTaskScheduler {
    public final ImageLoaderConfig config;

    private Executor taskExecutor;
    private Executor remoteExecutor;
    private Executor localExecutor;
    private final Map<Integer, String> idToUrl = Collections.synchronizedMap(new HashMap<Integer, String>());
    private final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final Object lock = new Object();

    ImageTaskScheduler(ImageLoaderConfig config) {
        this.config = config;
        remoteExecutor = config.remoteExecutor;
        localExecutor = config.localExecutor;
        taskExecutor = ExecutorFactory.create();
    }

    void submitLoadTask(final LoadAndDisplayImageTask task) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = config.diskCache.getFile(task.getLoadingUri());
                boolean isLocalCacheExisted = file != null && file.exists();

                refreshExecutors();

                if (isLocalCacheExisted) {
                    localExecutor.execute(task);
                } else {
                    remoteExecutor.execute(task);
                }
            }
        });
    }

    void submitDisplayTask(ImageDisplayTask displayTask) {
        refreshExecutors();
        localExecutor.execute(displayTask);
    }

    private void refreshExecutors() {
        if (!config.customRemoteExecutor && ((ExecutorService) remoteExecutor).isShutdown()) {
            remoteExecutor = createExecutor();
        }
        if (!config.customLocalExecutor && ((ExecutorService) localExecutor).isShutdown()) {
            localExecutor = createExecutor();
        }
    }

    private Executor createExecutor() {
        return ExecutorFactory.create(config.threadCount, config.threadPriority, config.threadTimeout);
    }

    public String getUrl(ImageRequest request) {
        return idToUrl.get(request.getId());
    }

    void putUrl(ImageRequest request, String url) {
        idToUrl.put(request.getId(), url);
    }

    void removeUrl(ImageRequest request) {
        idToUrl.remove(request.getId());
    }

    public void execute(Runnable runnable) {
        taskExecutor.execute(runnable);
    }

    ReentrantLock getUrlLock(String url) {
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }

    public AtomicBoolean getBusy() {
        return busy;
    }

    public Object getLock() {
        return lock;
    }

    public boolean isClosed() {
        return closed.get();
    }

    public boolean isReady() {
        return ready.get();
    }
}
