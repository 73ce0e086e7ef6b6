/*
 * A list-item view that shows an origin text with per-part scores, a translation and an overall
 * score, and plays, pauses and resumes one audio clip through a player handed in by bind. Calls to
 * bind must come before togglePlay, play or stop, because those use the player and path it stores.
 * Starting playback installs playerListener on that player, and its callbacks drive the progress
 * bar and return the view to Stopped on completion or error. Each of these events is reported to
 * an optional PlaybackListener together with the tag given in bind.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AudioPlayerApi;
import app.core.ThemeManager;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.ScoreView;

public class ReportView extends RelativeLayout {

    private PlaybackListener listener;
    private ProgressBar progressBar;

    private ScoreView scoreView;
    private TextView translatedText;
    private FuriganaView originText;
    private AudioPlayerApi player;
    /**
     * Passed back in every PlaybackListener call so the receiver can tell which item is reporting.
     */
    private int mTag = 0;
    /**
     * Changed only by togglePlay, resetState and onBufferingUpdate; Stopped is the idle state that
     * togglePlay starts from.
     */
    private MediaController.PlayStatus status = MediaController.PlayStatus.Stopped;
    String audioPath = "";

    /**
     * Highest position shown since the last buffering update; onPositionChanged compares against
     * it so the bar never moves backwards.
     */
    private int progress = 0;

    public ReportView(Context context) {
        this(context, null);
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.quiz_report_item, this, true);
        // Theme value 2 picks the first ScoreView colour set and any other value picks the second;
        // the call is made on the ScoreView class, not on scoreView.
        if (ThemeManager.getInstance().getTheme() == 2) {
            ScoreView.setColor(0xcc000000, 0xcce69f00, 0xcc0072b2);
        } else {
            ScoreView.setColor(0xccf61111, 0xccff9900, 0xcc3ec702);
        }
        scoreView = (ScoreView) findViewById(R.id.scoreview);
        originText = (FuriganaView) findViewById(R.id.origin_text);
        translatedText = (TextView) findViewById(R.id.translated_text);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Hides the progress bar and marks the item Stopped, so a new item stays idle until
        // togglePlay is called.
        resetState();
    }

    public void bind(AudioPlayerApi player, String audioPath, int tag, final String text, final String ipa,
            final int[] scores, int score, String translate) {
        mTag = tag;
        this.player = player;
        this.audioPath = audioPath;
        translatedText.setText(translate);

        // the furigana layout needs the view to be measured first
        originText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from setTextAndScores are caught and only printed, so they do not
                    // propagate out of the posted runnable.
                    originText.setTextAndScores(text, ipa, scores);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        scoreView.setScore(score);
    }


    public void togglePlay() {
        // The start branch stops whatever the player is doing first, since it may still be playing
        // for another item. prepareSource then routes the player's callbacks here. Status becomes
        // Started at once, before any buffering callback arrives.
        if (status == MediaController.PlayStatus.Stopped) {
            player.stop();
            prepareSource();
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            setSelected(true);
            player.prepare(audioPath, true);
            status = MediaController.PlayStatus.Started;
        } else if (status == MediaController.PlayStatus.Started) {
            // Paused items stay selected, so the item remains highlighted until resetState clears
            // it.
            setSelected(true);
            player.pause();
            status = MediaController.PlayStatus.Paused;
        } else if (status == MediaController.PlayStatus.Paused) {
            player.play();
            setSelected(true);
            status = MediaController.PlayStatus.Started;
        }
    }

    /**
     * Only resets this view's UI and status and never touches the player; stop() is the method
     * that also stops playback.
     */
    private void resetState() {
        status = MediaController.PlayStatus.Stopped;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        setSelected(false);
    }

    /**
     * The PlaybackListener hears onPrepare before the player's listener is replaced, so later
     * player callbacks update this item only.
     */
    private void prepareSource() {
        if (listener != null) {
            listener.onPrepare(mTag);
        }
        player.setListener(playerListener);
    }

    AudioPlayerApi.PlayerListener playerListener = new AudioPlayerApi.PlayerListener() {
        @Override
        public void onCompletion() {
            resetState();
            if (listener != null) {
                listener.onPlaybackEnded(mTag);
            }
        }

        @Override
        public void onBufferingUpdate(int duration) {
            if (listener != null) {
                listener.onPlaybackStarted(mTag);
            }
            progress = 0;
            progressBar.setMax(duration);
            progressBar.setProgress(progress);
            status = MediaController.PlayStatus.Started;
        }

        @Override
        public void onError(Exception e) {
            resetState();
            if (listener != null) {
                listener.onPlaybackEnded(mTag);
            }
        }

        @Override
        public void onPositionChanged(int position) {
            // Positions at or below the current progress are dropped, e.g. after 1200 a report of
            // 1100 leaves the bar at 1200.
            if (position <= progress) return;
            progress = position;
            progressBar.setProgress(position);
        }
    };

    public void play() {
        // Forcing Stopped first makes togglePlay always take its start branch, whatever state the
        // item was in.
        resetState();
        togglePlay();
    }

    public void stop() {
        player.stop();
        resetState();
    }

    public MediaController.PlayStatus getStatus() {
        return this.status;
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    public interface PlaybackListener {
        void onPrepare(int tag);
        void onPlaybackStarted(int tag);
        void onPlaybackEnded(int tag);
    }

}
