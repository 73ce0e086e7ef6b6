package app.core;

/**
 * Interface for observing progress events.
 */
public interface ProgressCallback {
    /**
     * 进度通知回调.
     */
    interface ProgressListener {

        void onProgress(float progress);

        void onFinished();
    }
}
