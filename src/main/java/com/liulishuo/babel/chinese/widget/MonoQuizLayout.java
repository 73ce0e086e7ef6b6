package com.liulishuo.babel.chinese.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.core.FlacRecorder;
import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.MonoQuizActivity;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.media.MediaController;

import java.util.HashMap;

/**
 * The one-role quiz (QuizLayout's counterpart): the learner takes every sentence of the dialogue in turn.
 * Each sentence is played, then the activity records and scores the learner's turn, and the next comes up.
 */
public class MonoQuizLayout extends LinearLayout implements MediaController.ProgressListener {

    // list of sentences displayed
    private Sentence[] sentences;

    // list of user sentences spoken
    private HashMap<String, UserSentence> userSentences;

    // the current index being played
    private int currentIndex = 0;

    // indicates if quiz is cancelled
    private boolean cancelled = false;

    private MediaController mediaController;

    public MonoQuizLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Stops playback and blocks any further playing and recording until resume().
     */
    public void cancel() {
        cancelled = true;
        if (mediaController != null) {
            mediaController.stop();
        }
    }

    public void resume() {
        cancelled = false;
    }

    /**
     * Define the conversation used in the quiz; the quiz starts again from its first sentence
     */
    public void setActDialogue(ActDialog actDialog) {
        removeAllViews();
        // startQuiz needs at least one sentence, because sentences[currentIndex] is read without a
        // check.
        sentences = actDialog.getSentenceList().toArray(new Sentence[actDialog.getSentenceList().size()]);
        userSentences = new HashMap<String, UserSentence>();
        currentIndex = 0;

        for (Sentence sentence : sentences) {
            // Child views are inflated unattached and added in order, so child i shows sentence i;
            // highlightCurrent relies on this.
            View sentenceView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_item_left, this, false);
            ((FuriganaView) sentenceView.findViewById(R.id.quiz_sentence_text))
                    .setTextAndIpa(sentence.getText(), sentence.getIpaText());
            addView(sentenceView);
        }
        highlightCurrent();
    }

    public void startQuiz() {
        currentIndex = 0;
        highlightCurrent();
        playSentence();
    }

    /**
     * Play the current sentence; the learner's turn follows when it ends
     */
    public void playSentence() {
        // While cancelled nothing plays, and resume() alone does not restart playback.
        if (cancelled) {
            return;
        }
        if (mediaController == null) {
            // The cast requires the layout to sit in an Activity. The controller is built once and
            // reused for every sentence until detach.
            mediaController = new MediaController((Activity) getContext());
            mediaController.setListener(this);
        }
        mediaController.setData(sentences[currentIndex].getAudioFile());
        mediaController.start();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStatusChanged(MediaController.PlayStatus status) {
        // A failed playback still hands the turn to the learner, so one bad audio file does not
        // stall the quiz. A status that arrives after cancel() starts no recording. The context
        // must be a MonoQuizActivity.
        if ((status == MediaController.PlayStatus.PlaybackCompleted || status == MediaController.PlayStatus.Error)
                && !cancelled) {
            ((MonoQuizActivity) getContext()).recordSentence(sentences[currentIndex]);
        }
    }

    /**
     * Record the learner's score for the current sentence and go on to the next, or hand in the results
     */
    public void onScoreResult(FlacRecorder result) {
        Sentence currentSentence = sentences[currentIndex];
        UserSentence userSentence = new UserSentence();
        userSentence.setSentence(currentSentence);
        userSentence.setIpaText(currentSentence.getIpaText());
        userSentence.setScore(result.getScore());
        userSentence.setWordScores(result.getWordScores());
        userSentence.setUserAudioFile(result.getFilePath());
        // Scores are keyed by sentence id, so a repeated id keeps only the last score.
        userSentences.put(currentSentence.getId(), userSentence);

        // After the last sentence the results go to the activity and nothing more plays.
        // currentIndex stays on the last sentence.
        if (currentIndex < sentences.length - 1) {
            currentIndex++;
            highlightCurrent();
            playSentence();
        } else {
            ((MonoQuizActivity) getContext()).submitResults(userSentences);
        }
    }

    private void highlightCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            // The current sentence is fully opaque and the others are dimmed to 30%.
            getChildAt(i).setAlpha(i == currentIndex ? 1.0f : 0.3f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The controller is dropped after release, so a later playSentence builds a new one.
        if (mediaController != null) {
            mediaController.release();
            mediaController = null;
        }
    }
}
