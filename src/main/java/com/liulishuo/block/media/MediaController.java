/*
 * Wraps one MediaPlayer for an Activity and loads audio from either an assets entry or a file
 * path. It tracks its own PlayStatus alongside the player's state. setData resets the player and
 * prepares it synchronously, and start, pause and stop each act only from certain statuses, doing
 * nothing otherwise. Every status change goes through setStatus, which notifies the listener.
 * While playing, one low-priority thread polls the position every 25 ms and posts a 0–100
 * percentage to the UI thread, and release shuts that thread down.
 */
package com.liulishuo.block.media;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 媒体控制器
 */
public class MediaController implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public enum PlayStatus {
        Initialized,
        Idle,
        Prepared,
        Started,
        Stopped,
        Paused,
        End,
        Error,
        PlaybackCompleted
    }

    private Activity mActivity;

    private String url;
    private MediaPlayer mediaPlayer;
    private PlayStatus status;
    /**
     * Single-thread scheduler for ProgressTask; its empty rejection handler silently drops tasks
     * submitted after shutdown.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }, new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    });


    public MediaController(Activity activity) {
        mActivity = activity;
        mediaPlayer = createMediaPlayer();
        status = PlayStatus.Idle;
    }


    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return status == PlayStatus.Started;
    }

    public PlayStatus getStatus() {
        return status;
    }

    /**
     * Sets the data source as an assets filename or a local file path.
     *
     * @param url 地址，支持文件地址（如data/sounds/xx.mp3），assets目录下的文件（以assets:开头，assets:data/sounds/xx.mp3）
     */
    public void setData(String url) {
        this.url = url;
        // reset puts the player back to idle from whatever state it was in, so setDataSource can
        // be called again.
        mediaPlayer.reset();
        setStatus(PlayStatus.Idle);

        // An empty or null url sets Error without giving the player a source.
        if (TextUtils.isEmpty(this.url) || status != PlayStatus.Idle) {
            setStatus(PlayStatus.Error);
        } else {
            try {
                if (this.url.startsWith("assets:")) {
                    // For example "assets:data/sounds/xx.mp3" opens the asset
                    // "data/sounds/xx.mp3".
                    String assetName = this.url.substring("assets:".length());
                    AssetFileDescriptor afd = mActivity.getResources().getAssets().openFd(assetName);
                    try {
                        // The offset and length select this entry within the file that the
                        // descriptor refers to.
                        mediaPlayer.setDataSource(
                                afd.getFileDescriptor(),
                                afd.getStartOffset(),
                                afd.getLength()
                        );
                    } finally {
                        // The descriptor is closed once the source is set, even when setting it
                        // throws.
                        afd.close();
                    }
                } else {
                    FileInputStream fis = new FileInputStream(this.url);
                    try {
                        mediaPlayer.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                }
                // prepare blocks the calling thread until the player is ready to start.
                mediaPlayer.prepare();
                setStatus(PlayStatus.Prepared);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlayStatus.Error);
            } catch (IllegalStateException e) {
                setStatus(PlayStatus.Error);
            }
        }
    }

    public void start() {
        // From Stopped or PlaybackCompleted this does nothing, so setData must be called again
        // before replaying.
        if (status == PlayStatus.Prepared || status == PlayStatus.Paused) {
            mediaPlayer.start();
            startProgressTimer();
            setStatus(PlayStatus.Started);
        }
    }

    public void pause() {
        if (status == PlayStatus.Started) {
            mediaPlayer.pause();
            stopProgressTimer();
            setStatus(PlayStatus.Paused);
        }
    }

    public void stop() {
        if (status == PlayStatus.Paused || status == PlayStatus.Prepared || status == PlayStatus.Started) {
            mediaPlayer.stop();
            stopProgressTimer();
            setStatus(PlayStatus.Stopped);
        }
    }

    public void release() {
        // After shutdown the executor takes no new tasks, and the rejection handler drops any
        // later scheduling.
        mediaPlayer.release();
        executor.shutdown();
        setStatus(PlayStatus.End);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The progress timer keeps running here, but ProgressTask stops reporting because the
        // player is no longer playing.
        setStatus(PlayStatus.PlaybackCompleted);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        setStatus(PlayStatus.Error);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }


    public interface ProgressListener {

        public void onProgress(int progress);

        public void onStatusChanged(PlayStatus status);
    }

    private ProgressListener listener;
    /**
     * Handle of the current polling task; startProgressTimer checks it so that it never schedules
     * two at once.
     */
    protected ScheduledFuture progressFuture;
    protected ProgressTask progressTask;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private void setStatus(PlayStatus status) {
        this.status = status;
        try {
            // With no listener set, the NullPointerException is caught and printed, and the status
            // is still stored; listener exceptions are swallowed the same way.
            listener.onStatusChanged(status);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        return mp;
    }

    private void startProgressTimer() {
        // A new task is scheduled only when none exists or the previous one was cancelled or has
        // finished. It runs at once and then waits 25 ms after each run ends.
        if (progressFuture != null && progressFuture.isCancelled()
                || progressFuture != null && progressFuture.isDone()
                || progressFuture == null) {
            progressTask = new ProgressTask();
            progressFuture = executor.scheduleWithFixedDelay(progressTask, 0, 25, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressTimer() {
        if (progressFuture != null) {
            // cancel(true) may interrupt a running poll; a later start schedules a fresh task.
            progressFuture.cancel(true);
        }
    }


    public class ProgressTask implements Runnable {

        @Override
        public void run() {
            // The duration > 0 check prevents a division by zero before the player knows the
            // length.
            if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaPlayer.getDuration() > 0) {
                // Integer percentage: a position of 1500 ms in a 6000 ms clip gives 1500*100/6000
                // = 25.
                final int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                // The listener is always called on the UI thread, not on the polling thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress);
                    }
                });
            }
        }

    }

    public void onProgress(int progress) {
        // Checks isPlaying again on the UI thread, so a value posted just before pause or stop is
        // not delivered.
        if (listener != null && isPlaying()) {
            listener.onProgress(progress);
        }
    }

}
