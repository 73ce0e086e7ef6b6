package app.core;

public interface AudioPlayerApi {

    void prepare(String str, boolean z);

    void play();

    void pause();

    void stop();

    void release();

    void setListener(PlayerListener playerListener);

    public interface PlayerListener {
        void onBufferingUpdate(int i);

        void onCompletion();

        void onError(Exception exception);

        void onPositionChanged(int i);
    }
}
