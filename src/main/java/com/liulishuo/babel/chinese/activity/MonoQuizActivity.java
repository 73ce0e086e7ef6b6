/*
 * Runs a spoken quiz over the sentences of a lesson's dialog act. The quiz layout plays each
 * sentence, and this activity records the reply with a FLAC recorder and hands the finished
 * recording back for scoring. At the end it averages the per-sentence results and opens the result
 * screen. Lesson and unit come in as serializable extras written by start(). A start dialog gates
 * the quiz on first creation and on restart. The pause button, onPause and onResume share the
 * paused flag, which decides whether the pause menu is shown.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.MonoQuizLayout;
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

import java.util.HashMap;
import java.util.List;

import app.core.ActivityIdParam;
import app.core.CourseIdParam;
import app.core.FlacRecorder;
import app.core.LessonIdParam;
import app.core.ProgressCallback;
import app.core.ReminderSettings;
import app.core.StartDialog;
import app.core.StoragePaths;
import app.core.UnitIdParam;

public class MonoQuizActivity extends BaseFragmentActivity {

    private Lesson lesson;
    private Unit unit;

    private ActDialog actDialog;
    private List<Sentence> sentences;

    private MonoQuizLayout quizLayout;
    private RecorderSuit recorderSuit;
    private View operateGroup;
    /**
     * Non-null only from when recordSentence creates it until stopRecording resets it to null.
     */
    private FlacRecorder recorder;

    private Handler mHandler = new Handler();
    private boolean paused = false; // 中断
    private boolean quitting = false; // 是否主动退出

    private HashMap<String, UserSentence> userSentences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mono_quiz);
        setKeepScreenOn(true);
        setModuleAndPage("challenge", "challenge3");

        quizLayout = (MonoQuizLayout) findViewById(R.id.quiz_layout);
        recorderSuit = (RecorderSuit) findViewById(R.id.audio_recorder);
        operateGroup = findViewById(R.id.operate_group);

        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        unit = (Unit) getIntent().getSerializableExtra("unit");
        // Takes the first act of type Dialog. The lesson must have one, or actDialog stays null
        // and getSentenceList throws.
        List<Act> actList = lesson.getActList();
        int count = actList.size();
        for (int i = 0; i < count; i++) {
            if (actList.get(i).getActType() == ActType.Dialog) {
                actDialog = (ActDialog) actList.get(i).getItem();
                break;
            }
        }
        sentences = actDialog.getSentenceList();
        quizLayout.setActDialogue(actDialog);

        recorderSuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the recorder only stops a recording that is running, and that stop is
                // scored. A tap never starts a recording.
                if (recorderSuit.isRecording()) {
                    if (recorder != null) { // Stop
                        stopRecording(true);
                    }
                }
            }
        });

        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking uses the first sentence's act id as the activity id, so the sentence
                // list must not be empty.
                trackEvent("pause_quit",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()));
                paused = false;
                finish();
            }
        });
        findViewById(R.id.pause_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing clears pending what-0 messages on mHandler. It stops the recorder
                // without scoring, so a half-finished answer is discarded.
                mHandler.removeMessages(0, null);
                paused = true;
                stopRecording(false);
                operateGroup.setVisibility(View.VISIBLE);
                quizLayout.cancel();
            }
        });
        findViewById(R.id.rodo_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operateGroup.setVisibility(View.GONE);
                recorderSuit.setVisibility(View.GONE);
                // Restart resets the layout to the same dialog and hides the recorder until the
                // start dialog's animation ends and startQuiz runs again.
                quizLayout.setActDialogue(actDialog);
                quizLayout.resume();
                showStartDialog();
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
                operateGroup.setVisibility(View.GONE);
                quizLayout.resume();
                // Continue resumes the layout and replays the current sentence instead of starting
                // over.
                quizLayout.playSentence();
                trackEvent("pause_continue",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        quizLayout.resume();
        // The pause menu comes back on return only if the pause button or onPause recorded a
        // pause.
        if (paused) {
        operateGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen counts as an interruption unless quitting is set. Either way, the
        // recording is dropped without a score.
        if (!quitting) {
            paused = true;
        }

        stopRecording(false);
        quizLayout.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFirstCreated() {
        // Waits 300 ms before the start dialog and skips it if the activity is already finishing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showStartDialog();
                }
            }
        }, 300);
    }

    public void recordSentence(Sentence sentence) {
        // Works as a toggle. With no recorder, it creates one at this sentence's FLAC path and
        // starts it. With one running, it stops it and sends it for scoring.
        if (recorder == null) {
            recorder = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath(sentence.getId()));
            // Auto-send follows the reminder auto-stop setting, which defaults to false. The
            // recorder's onFinished goes through the same scored stop as a tap.
            recorder.setAutoSend(ReminderSettings.getInstance().isAutoStop(false));
            recorder.setListener(new ProgressCallback.ProgressListener() {
                @Override
                public void onProgress(float volume) {
                    recorderSuit.setVolumeNumByPower(volume);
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

    private void startRecording() {
        if (recorder != null) {
            recorder.startRecording();
        }
    }

    private void stopRecording(boolean isFinished) {
        if (recorder != null) {
            recorder.stopRecording();
            recorderSuit.setRecordingState(false);
            // Only a finished stop hands the recorder to the layout for scoring. In both cases
            // recorder is nulled, so the next recordSentence builds a new one.
            if (isFinished) {
                quizLayout.onScoreResult(recorder);
            }
            recorder = null;
        }
    }

    public void submitResults(HashMap<String, UserSentence> result) {
        // Works on a shallow copy of the caller's map.
        userSentences = new HashMap<>(result);

        UserActDialog userActDialog = new UserActDialog();
        userActDialog.setActivityId(sentences.get(0).getActId());
        int score = 0;
        for (int i = 0; i < sentences.size(); i++) {
            // Every sentence id must be a key in the map; otherwise get returns null and this line
            // throws.
            score += userSentences.get(sentences.get(i).getId()).getScore();
        }
        // Integer average over the number of map entries, with max guarding against a zero
        // divisor. For example, scores 80 and 85 over two entries give 165 / 2 = 82.
        score = score / Math.max(1, userSentences.size());
        userActDialog.setScore(score);
        userActDialog.setLessonId(lesson.getId());
        userActDialog.setCourseId(unit.getCourseId());
        userActDialog.setUnitId(unit.getId());
        // The played-at time is stored in seconds, not milliseconds.
        userActDialog.setPlayedAt(DateTimeHelper.currentTimeSeconds());

        // The result screen is opened with the scores, dialog, lesson and unit before this
        // activity finishes.
        QuizResultActivity.start(currentActivity, userActDialog, userSentences, actDialog, lesson, unit);
        finish();
    }

    private void showStartDialog() {
        StartDialog dialog = StartDialog.create(currentActivity);
        dialog.setListener(new StartDialog.Listener() {
            @Override
            public void onAnimationEnd() {
                // The quiz starts and the recorder appears only once the dialog's animation ends.
                quizLayout.startQuiz();
                recorderSuit.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }

    public static void start(BaseFragmentActivity parent, Lesson lesson, Unit unit) {
        Bundle bundle = new Bundle();
        // These keys must match the ones onCreate reads back.
        bundle.putSerializable("lesson", lesson);
        bundle.putSerializable("unit", unit);
        parent.launchActivity(MonoQuizActivity.class, bundle);
    }
}
