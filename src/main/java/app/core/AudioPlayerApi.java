/*
 * Contract for an audio player driven through prepare, play, pause, stop and release, reporting
 * buffering, completion, errors and position to a PlayerListener.
 */
package app.core;

public interface AudioPlayerApi {

    void prepare(String url, boolean notifiable);

    void play();

    void pause();

    void stop();

    void release();

    void setListener(PlayerListener playerListener);

    public interface PlayerListener {
        void onBufferingUpdate(int duration);

        void onCompletion();

        void onError(Exception exception);

        void onPositionChanged(int position);
    }
}
