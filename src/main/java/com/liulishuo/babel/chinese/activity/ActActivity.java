/*
 * Runs a lesson's classroom as a sequence of acts, showing one act per step. Teaching acts show a
 * listening fragment and sentence-speaking acts show a speaking fragment. Reaching a dialog act
 * opens the quiz preview screen and closes this one. The lesson and unit arrive as serialized
 * intent extras, LessonManager fills the act list, and the starting step is restored from the
 * stored UserLesson. nextStep moves to the next act, and getActMediaController hands out one
 * lazily created MediaController that is released on destroy. Quitting through the back arrow or
 * the back key, once confirmed, saves the current step as unfinished so the next visit resumes
 * there.
 */
package com.liulishuo.babel.chinese.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.media.MediaController;

import java.util.List;

import app.core.DialogHelper;
import app.core.LessonManager;
import app.core.ListenFragment;
import app.core.SpeakingFragment;
import app.core.UserLessonStore;

public class ActActivity extends BaseFragmentActivity {

    /**
     * Index into acts of the act now on screen; it is saved when the user quits and restored from
     * UserLessonStore in onCreate.
     */
    private int currentStep = 0;

    private List<Act> acts;

    private Unit unit;
    private Lesson lesson;
    private MediaController mediaController;

    private ProgressBar progressBar;
    private TextView progressText;

    private int actCount = 0;
    private int stepBeforeDialog = -1;    // step just before the last Dialog act
    /**
     * Becomes true once showAct reaches stepBeforeDialog and never resets, so every later
     * SentenceSpeaking fragment is created with this flag set.
     */
    private boolean dialogReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act);

        progressBar = (ProgressBar) findViewById(R.id.titleProgressBar);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.progress_text);


        View backView = findViewById(R.id.back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is recorded with classroomFinished false only when the user confirms;
                // cancelling leaves the activity open and saves nothing.
                DialogHelper.showQuitConfirm(currentActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserLesson userLesson = new UserLesson();
                        userLesson.setLessonId(lesson.getId());
                        userLesson.setClassroomStep(currentStep);
                        userLesson.setClassroomFinished(false);
                        UserLessonStore.getInstance().save(userLesson);

                        finish();
                    }
                });
            }
        });

        // fillActs must run before getActList is read. unit supplies the course and unit ids that
        // are passed to each fragment.
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        LessonManager.getInstance().fillActs(lesson);
        unit = (Unit) getIntent().getSerializableExtra("unit");
        acts = lesson.getActList();
        actCount = acts.size();

        // The max is actCount - 1 and showAct sets progress to step + 1. For example, with 5 acts
        // the max is 4, and step 0 shows 1/4.
        progressBar.setMax(actCount - 1);
        progressText.setText(String.format("%d/%d", 1, actCount - 1));

        // The scan runs from the end so that the last Dialog act is the one used. With acts
        // [Teaching, SentenceSpeaking, Dialog], stepBeforeDialog becomes 1. With no Dialog act it
        // stays -1, which no step matches.
        for (int i = actCount - 1; i >= 0; --i) {
            if (acts.get(i).getActType() == ActType.Dialog) {
                stepBeforeDialog = i - 1;
                break;
            }
        }

        // When no record is stored, currentStep keeps its initial value of 0.
        UserLesson userLesson = UserLessonStore.getInstance().find(this.lesson.getId());

        if (userLesson != null) {
            currentStep = userLesson.getClassroomStep();
        }

        showAct(currentStep);

    }

    /**
     * The pre-increment keeps currentStep equal to the step being shown, so the step saved on quit
     * matches the screen. Once past the last act, showAct simply returns.
     */
    public void nextStep() {
        showAct(++currentStep);
    }

    /**
     * The controller is created on the first request and reused afterwards, so all acts on this
     * screen share one controller.
     */
    public MediaController getActMediaController() {
        if (mediaController == null) {
            mediaController = new MediaController(this);
        }
        return mediaController;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaController != null) {
            mediaController.release();
        }
    }

    @Override
    public void onBackPressed() {
        DialogHelper.showQuitConfirm(currentActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLesson userLesson = new UserLesson();
                userLesson.setLessonId(lesson.getId());
                userLesson.setClassroomStep(currentStep);
                userLesson.setClassroomFinished(false);
                UserLessonStore.getInstance().save(userLesson);

                ActActivity.super.onBackPressed();
            }
        });
    }

    private void showAct(int step) {

        // The flag is checked on every call, whether the step came from nextStep or from a
        // restore. It is therefore set before that step's fragment is built.
        if (step == stepBeforeDialog) {
            dialogReached = true;
        }
        // Past the last act, nothing on screen changes.
        if (step >= actCount) {
            return;
        }
        progressBar.setProgress(step + 1);
        progressText.setText(String.format("%d/%d", progressBar.getProgress(), progressBar.getMax()));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        ActType actType = acts.get(step).getActType();
        Act act = acts.get(step);
        // Teaching and SentenceSpeaking replace the fragment in activity_container. Dialog
        // launches the quiz preview and finishes without committing. Any other type returns,
        // leaving the transaction uncommitted and the current fragment in place.
        switch (actType) {
            case Teaching:
                transaction.replace(R.id.activity_container, ListenFragment.newInstance((ActTeaching) act.getItem(),
                                unit.getCourseId(), unit.getId()));
                break;
            case SentenceSpeaking:
                transaction.replace(R.id.activity_container, SpeakingFragment.newInstance((ActSentenceSpeaking) act.getItem(),
                        dialogReached, unit.getCourseId(), unit.getId()));
                break;
            case Dialog:
                QuizPreviewActivity.start(currentActivity, lesson, (ActDialog) act.getItem(), unit);
                finish();
                break;
            default:
                return;
        }

        // commitAllowingStateLoss lets the swap go ahead even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores lesson and unit under the same keys that onCreate reads.
     */
    public static void start(BaseFragmentActivity activity, Lesson lesson, Unit unit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putSerializable("unit", unit);
        activity.launchActivity(ActActivity.class, bundle);
    }
}
