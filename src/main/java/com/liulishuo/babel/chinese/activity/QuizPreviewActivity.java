/*
 * Lists the quiz dialogue's sentences before the quiz and picks which quiz screen to launch. On
 * creation it records the lesson's classroom part as finished in both the store and the course
 * cache. It then checks whether any two consecutive sentences share a role. That flag puts the
 * list adapter in single-role mode and makes the start button open MonoQuizActivity instead of
 * QuizActivity. Both buttons close this screen.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import java.util.List;

import app.core.CourseCache;
import app.core.QuizSentenceAdapter;
import app.core.UserLessonStore;

public class QuizPreviewActivity extends BaseFragmentActivity {

    private List<Sentence> sentences;
    private QuizSentenceAdapter sentenceAdapter;
    /**
     * True when two neighbouring sentences have the same role; set once in onCreate.
     */
    private boolean hasSameRoleSentences = false;

    private ActDialog actDialog;
    private Lesson lesson;
    private Unit unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_preview);

        ListView quizList = (ListView) findViewById(R.id.quiz_list);

        actDialog = (ActDialog) getIntent().getSerializableExtra("dialogue");
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        unit = (Unit) getIntent().getSerializableExtra("unit");

        // Mark the classroom part of this lesson as finished
        UserLesson userLesson = new UserLesson();
        userLesson.setLessonId(lesson.getId());
        userLesson.setClassroomStep(0);
        userLesson.setClassroomFinished(true);
        UserLessonStore.getInstance().save(userLesson);
        CourseCache.getInstance().updateUserLesson(userLesson);

        sentences = actDialog.getSentenceList();

        // Compares each sentence with the one before it: roles X, Y, Y match at index 2 and set
        // the flag. With fewer than two sentences the loop never runs and the flag stays false.
        for (int i = 1; i < sentences.size(); i++) {
            if (sentences.get(i - 1).getRole().equals(sentences.get(i).getRole())) {
                hasSameRoleSentences = true;
                break;
            }
        }

        sentenceAdapter = new QuizSentenceAdapter(currentActivity);
        if (hasSameRoleSentences)
            sentenceAdapter.setSingleRole(true);
        sentenceAdapter.setSentences(sentences.toArray(new Sentence[sentences.size()]));
        quizList.setAdapter(sentenceAdapter);

        // Action button
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                trackEvent("click_quit_quiz_preview");
            }
        });
        findViewById(R.id.quiz_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_start_quiz");
                if (hasSameRoleSentences)
                    MonoQuizActivity.start(currentActivity, lesson, unit);
                else
                    QuizActivity.start(currentActivity, lesson, unit);
                // Closes the preview once the chosen quiz screen is launched.
                finish();
            }
        });

        // The activity id comes from the first sentence, so the dialogue needs at least one
        // sentence.
        setPageInfoAll("challenge", "challenge1", unit.getCourseId(), unit.getId(), lesson.getId(), sentences.get(0).getActId());
    }

    /**
     * Packs dialogue, lesson and unit under the keys onCreate reads back.
     */
    public static void start(BaseFragmentActivity activity, Lesson lesson, ActDialog actDialog,
                             Unit unit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialogue", actDialog);
        bundle.putSerializable("lesson", lesson);
        bundle.putSerializable("unit", unit);
        activity.launchActivity(QuizPreviewActivity.class, bundle);
    }
}
