/*
 * Runs a two-pass spoken dialogue quiz for one lesson. onCreate takes the first dialog act from
 * the lesson in the intent and hands it to the QuizLayout. An intro dialog runs next, after which
 * the layout drives the quiz by calling playSentenceAudio, showRecorder and onQuizModeChanged.
 * Sentence audio plays through one shared MediaController whose completion advances the layout.
 * Each recording goes through a FlacRecorder that exists only between showRecorder and
 * stopRecording. Pausing stops playback, discards any recording and shows the pause menu;
 * finishing pass B averages the scores and opens QuizResultActivity.
 */
package com.liulishuo.babel.chinese.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.QuizLayout;
import com.liulishuo.babel.chinese.widget.RecorderSuit;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.RoundImageView;
import com.liulishuo.block.uicontrol.widget.RoundProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.core.ActivityIdParam;
import app.core.CourseIdParam;
import app.core.FlacRecorder;
import app.core.ImageLoaderHelper;
import app.core.LessonIdParam;
import app.core.ProgressCallback;
import app.core.ReminderSettings;
import app.core.StartDialog;
import app.core.StoragePaths;
import app.core.UnitIdParam;
import app.core.UserSession;

public class QuizActivity extends BaseFragmentActivity {

    /**
     * Marks which pass of the quiz is running: onQuizModeChanged starts B once A ends and shows
     * the result once B ends.
     */
    public enum QuizMode {
        A,
        B
    }

    private List<Sentence> sentences;
    /**
     * Holds the copy of the scores map taken in showResult, keyed by sentence id.
     */
    private HashMap<String, UserSentence> userSentences;

    private ActDialog actDialog;
    /**
     * Non-null only while a take is in progress: created in showRecorder and cleared in
     * stopRecording, so its null check also tells whether a recording is active.
     */
    private FlacRecorder recorder;
    private RoundProgressBar progressBar;
    private RecorderSuit recorderSuit;
    private QuizLayout quizLayout;
    private RoundImageView myAvatarImage;
    private View myAvatarView, otherAvatarView;
    private RoundImageView otherAvatarImage;
    private View quizBottomMask;
    private TextView transRoleText;
    private MediaController mediaController;

    private Lesson lesson;
    private Unit unit;
    private View operateGroup;

    /**
     * Filled in onCreate from the even- and odd-indexed sentences; an empty string stays if no
     * sentence of that parity exists.
     */
    private String otherAvatarUrl = "", myAvatarUrl = "";
    /**
     * Lets onResume tell the first resume after creation apart from a return to the screen.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz);
        setKeepScreenOn(true);

        setModuleAndPage("challenge", "challenge2");
        // initialize
        otherAvatarImage = (RoundImageView) findViewById(R.id.other_avatar_imageview);
        myAvatarImage = (RoundImageView) findViewById(R.id.my_avatar_imageview);
        progressBar = (RoundProgressBar) findViewById(R.id.player_roundBar);
        recorderSuit = (RecorderSuit) findViewById(R.id.audio_recorder);
        quizBottomMask = findViewById(R.id.quiz_bottom_mask);
        myAvatarView = findViewById(R.id.my_avatar_view);
        otherAvatarView = findViewById(R.id.other_avatar_view);
        transRoleText = (TextView) findViewById(R.id.trans_role_text);
        operateGroup = findViewById(R.id.operate_group);

        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        unit = (Unit) getIntent().getSerializableExtra("unit");
        // Uses the first Dialog act found; the loop stops at the first match, so any later dialog
        // acts are ignored.
        List<Act> actList = lesson.getActList();
        int actListSize = actList.size();
        for (int i = 0; i < actListSize; i++) {
            Act act = actList.get(i);
            if (act.getActType() == ActType.Dialog) {
                actDialog = ((ActDialog) act.getItem());
                break;
            }
        }

        sentences = actDialog.getSentenceList();
        quizLayout = (QuizLayout) findViewById(R.id.quiz_layout);
        quizLayout.setActDialogue(actDialog);
        mediaController = new MediaController(this);

        // Load avatars
        ImageLoaderHelper.getInstance().displayImage(myAvatarImage, UserSession.getInstance().getCurrentUser().getAvatar(), R.drawable.default_avatar);
        // Even-indexed sentences give the opposite speaker's avatar and odd-indexed ones give the
        // user's. Each assignment overwrites the last, so with four sentences otherAvatarUrl ends
        // on index 2 and myAvatarUrl on index 3, each built as lessonDir/lessonId/avatarFilename.
        int sentenceSize = sentences.size();
        for (int i = 0; i < sentenceSize; i++) {
            if (i % 2 == 0)
                otherAvatarUrl = StoragePaths.getInstance().getLessonDir()
                        + File.separatorChar
                        + lesson.getId()
                        + File.separatorChar
                        + sentences.get(i).getAvatarFilename();
            else
                myAvatarUrl = StoragePaths.getInstance().getLessonDir()
                        + File.separatorChar
                        + lesson.getId()
                        + File.separatorChar
                        + sentences.get(i).getAvatarFilename();
        }
        ImageLoaderHelper.getInstance().displayImage(myAvatarImage, UserSession.getInstance().getCurrentUser().getAvatar(), R.drawable.default_avatar);
        // The opposite speaker starts with the even-index avatar. onQuizModeChanged swaps it for
        // the odd-index one in pass B, and the restart button puts it back.
        ImageLoaderHelper.getInstance().displayImage(otherAvatarImage, otherAvatarUrl, R.drawable.default_avatar);

        // Show operation guide
        quizLayout.post(new Runnable() {
            @Override
            public void run() {
                showIntroAnimation();
            }
        });

        // Finish the current recording on click
        recorderSuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only ends an active take and submits it for scoring; taps at any other
                // time do nothing.
                if (recorderSuit.isRecording() && recorder != null) {
                    stopRecording(true);
                }
            }
        });

        // Pause Mask Operate
        findViewById(R.id.pause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded so a tap while the menu is already open changes nothing; the current
                // take is discarded, not scored.
                if (operateGroup.getVisibility() != View.VISIBLE) {
                    operateGroup.setVisibility(View.VISIBLE);
                    mediaController.stop();
                    stopRecording(false);
                    quizLayout.cancel();
                }
            }
        });
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
                trackEvent("pause_quit",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()));
            }
        });
        findViewById(R.id.rodo_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart: reloads the dialogue into the layout, clears the progress ring and
                // restores the pass A opposite avatar. It then replays the intro, whose end starts
                // pass A again.
                operateGroup.setVisibility(View.GONE);
                quizLayout.resume();
                quizLayout.setActDialogue(actDialog);
                progressBar.setProgress(0);
                ImageLoaderHelper.getInstance().displayImage(otherAvatarImage, otherAvatarUrl, R.drawable.default_avatar);
                showIntroAnimation();
                trackEvent("pause_restart",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()));
            }
        });
        findViewById(R.id.continue_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue: replays the sentence the layout was on when paused instead of starting
                // over.
                operateGroup.setVisibility(View.GONE);
                quizLayout.resume();
                quizLayout.playCurrentSentence();
                trackEvent("pause_continue",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()));
            }
        });
    }

    /**
     * Called on the user's turn. It shows the recorder, dims the opposite avatar and starts a
     * FlacRecorder writing to a path built from the sentence id. Volume callbacks drive the
     * recorder meter, and onFinished submits the take. If a recorder already exists, the call
     * instead ends that take and submits it.
     */
    public void showRecorder(final Sentence sentence) {
        quizBottomMask.setVisibility(View.VISIBLE);
        recorderSuit.setVisibility(View.VISIBLE);
        recorderSuit.setEnabled(true);
        myAvatarView.setAlpha(1.0f);
        otherAvatarView.setAlpha(0.2f);
        if (recorder == null) {
            recorder = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath(sentence.getId()));
            // Auto-send follows the auto-stop setting, read with false as the passed default.
            recorder.setAutoSend(ReminderSettings.getInstance().isAutoStop(false));
            recorder.setListener(new ProgressCallback.ProgressListener() {
                @Override
                public void onProgress(float power) {
                    recorderSuit.setVolumeNumByPower(power);
                }

                @Override
                public void onFinished() {
                    stopRecording(true);
                }
            });
            recorderSuit.setVisibility(View.VISIBLE);
            recorderSuit.setRecordingState(true);
            startRecording();
        } else {
            stopRecording(true);
        }
    }

    /**
     * Plays the opposite speaker's line: hides and disables the recorder and highlights the other
     * avatar. Asking again for the URL already loaded toggles between pause and resume, or reloads
     * it in any other state. A new URL stops current playback first and re-attaches
     * playbackListener so that its completion advances the quiz.
     */
    public void playSentenceAudio(final Sentence sentence) {
        recorderSuit.setVisibility(View.INVISIBLE);
        recorderSuit.setEnabled(false);
        myAvatarView.setAlpha(0.2f);
        otherAvatarView.setAlpha(1.0f);
        String url = sentence.getAudioFile();
        if (url.equals(mediaController.getUrl())) {
            switch (mediaController.getStatus()) {
                case Paused:
                    mediaController.start();
                    break;
                case Started:
                    mediaController.pause();
                    break;
                default:
                    mediaController.setData(url);
                    mediaController.start();
                    break;
            }
        } else {
            if (mediaController.isPlaying())
                mediaController.stop();

            mediaController.setListener(playbackListener);
            mediaController.setData(url);
            mediaController.start();
        }
    }

    /**
     * When pass A ends, the recorder is disabled, pass B starts and the opposite avatar shows the
     * odd-index image, so the user takes the other role. When pass B ends, the collected scores go
     * to the result screen.
     */
    public void onQuizModeChanged(QuizMode quizMode, HashMap<String, UserSentence> userSentences) {
        if (quizMode == QuizMode.A) {
            recorderSuit.setEnabled(false);
            quizLayout.startQuiz(QuizMode.B);
            ImageLoaderHelper.getInstance().displayImage(otherAvatarImage, myAvatarUrl, R.drawable.default_avatar);
        } else if (quizMode == QuizMode.B) {
            showResult(userSentences);
        }
    }

    /**
     * Logs the role change and returns an 800 ms fade of the role-change text from opaque to
     * transparent. The caller starts it, and the text stays VISIBLE at alpha 0 afterwards.
     */
    public AnimatorSet createRoleChangeAnimator() {
        trackEvent("enter_change_roles",
                new CourseIdParam(unit.getCourseId()),
                new UnitIdParam(unit.getId()),
                new LessonIdParam(lesson.getId()),
                new ActivityIdParam(sentences.get(0).getActId()));
        AnimatorSet animatorSet = new AnimatorSet();
        transRoleText.setVisibility(View.VISIBLE);
        animatorSet.play(ObjectAnimator.ofFloat(transRoleText, "alpha", 1.0f, 0.0f));
        animatorSet.setDuration(800);
        return animatorSet;
    }

    /**
     * Attached to every playback started with a new URL. Completion and error both advance the
     * layout, so a clip that fails does not stall the quiz; either one also clears the progress
     * ring and dims the opposite avatar.
     */
    MediaController.ProgressListener playbackListener = new MediaController.ProgressListener() {
        @Override
        public void onStatusChanged(MediaController.PlayStatus playStatus) {
            if (playStatus == MediaController.PlayStatus.PlaybackCompleted || playStatus == MediaController.PlayStatus.Error) {
                quizLayout.next();
                progressBar.setProgress(0);
                otherAvatarView.setAlpha(0.2f);
            }
        }

        @Override
        public void onProgress(int millisecond) {
            // The ring receives the raw millisecond value reported by the controller.
            progressBar.setProgress(millisecond);
        }
    };

    /**
     * Builds the dialogue result from the per-sentence scores, opens QuizResultActivity with it,
     * then finishes this screen.
     */
    private void showResult(HashMap<String, UserSentence> userSentences) {
        this.userSentences = new HashMap<>(userSentences);
        UserActDialog userActDialogue = new UserActDialog();
        userActDialogue.setActivityId(sentences.get(0).getActId());
        int totalScore = 0;
        for (int i = 0; i < sentences.size(); i++) {
            // Each sentence's score is looked up by its id, so the map needs an entry for every
            // sentence.
            totalScore += this.userSentences.get(sentences.get(i).getId()).getScore();
        }
        // Integer average over the map's size, with Math.max keeping an empty map from dividing by
        // zero; for example, scores 80 and 85 give 165 / 2 = 82.
        userActDialogue.setScore(totalScore / Math.max(1, this.userSentences.size()));
        userActDialogue.setLessonId(lesson.getId());
        userActDialogue.setCourseId(unit.getCourseId());
        userActDialogue.setUnitId(unit.getId());
        userActDialogue.setPlayedAt(DateTimeHelper.currentTimeSeconds());

        QuizResultActivity.start(currentActivity, userActDialogue, this.userSentences, actDialog
                , lesson, unit);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the first resume, coming back shows the pause menu, because onPause has already
        // cancelled the quiz and dropped any take.
        if (!firstResume)
            operateGroup.setVisibility(View.VISIBLE);
        quizLayout.resume();
        firstResume = false;
        setKeepScreenOn(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate.
        mediaController.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops audio, lets the screen sleep, discards any take unscored and
        // cancels the quiz; onResume then brings up the pause menu.
        mediaController.stop();
        setKeepScreenOn(false);
        stopRecording(false);
        quizLayout.cancel();
    }

    private void startRecording() {
        if (recorder != null)
            recorder.startRecording();
    }

    /**
     * Hides and disables the recorder even when no take is active. With a live recorder it stops
     * it and reports it to the layout only when isFinished is true. It then clears the field so
     * the next showRecorder builds a fresh recorder; the pause paths pass false to drop the take.
     */
    private void stopRecording(boolean isFinished) {
        recorderSuit.setVisibility(View.INVISIBLE);
        recorderSuit.setEnabled(false);
        if (recorder != null) {
            recorder.stopRecording();
            recorderSuit.setRecordingState(false);
            if (isFinished) {
                quizLayout.recordResult(recorder);
            }
            recorder = null;
        }
    }

    private void showIntroAnimation() {
        // When the intro animation ends, pass A starts and the bottom mask over the controls is
        // hidden.
        StartDialog guideDialog = StartDialog.create(currentActivity);
        guideDialog.setListener(new StartDialog.Listener() {
            @Override
            public void onAnimationEnd() {
                quizLayout.startQuiz(QuizMode.A);
                quizBottomMask.setVisibility(View.INVISIBLE);
            }
        });
        guideDialog.show();
    }

    /**
     * Packs lesson and unit as serializable extras under the keys onCreate reads back.
     */
    public static void start(BaseFragmentActivity activity, Lesson lesson, Unit unit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putSerializable("unit", unit);
        activity.launchActivity(QuizActivity.class, bundle);
    }
}
