/*
 * Shows one unit's lessons in a cover-flow carousel with a page indicator. From here the user can
 * start a lesson, start a lesson's quiz, or download every lesson's audio. onCreate fills the
 * lessons, loads or creates a UserLesson per lesson and puts them in CourseCache. It then builds
 * the carousel and subscribes to each lesson's finished flag and to the unit's step, so covers
 * redraw and the selection follows progress. Starting a lesson opens ActActivity at once if the
 * lesson's audio folder exists; otherwise the lesson is downloaded first behind a blocking dialog.
 * Downloading all lessons handles one at a time, moving on after each success.
 */
package com.liulishuo.babel.chinese.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.ViewPagerIndicator;
import com.liulishuo.babel.chinese.widget.coverflow.FancyCoverFlow;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.cms.model.UserUnit;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.CourseCache;
import app.core.CourseIdParam;
import app.core.ImageLoaderHelper;
import app.core.LessonCoverAdapter;
import app.core.LessonIdParam;
import app.core.LessonManager;
import app.core.LoadingDialog;
import app.core.StoragePaths;
import app.core.UnitIdParam;
import app.core.UnitManager;
import app.core.UnitPrefs;
import app.core.UserLessonStore;

import rx.Subscription;
import rx.functions.Action1;

public class LessonActivity extends SubscriptionBaseFragmentActivity {

    private ViewPagerIndicator indicator;
    private FancyCoverFlow coverFlow;
    private ProgressBar downloadProgressBar;
    private LessonCoverAdapter adapter;
    /**
     * The selected carousel position. It starts from the unit's stored step and follows later step
     * updates.
     */
    private int step;
    private View downloadGroup;
    private TextView unitTitleText;
    private TextView downloadText;
    private Unit unit;
    private List<Lesson> lessons;
    /**
     * The unit's zero-based position taken from the intent. It is shown one-based in the title and
     * saved to UnitPrefs when a lesson or quiz starts.
     */
    private int unitIndex;
    /**
     * Set in onDestroy so that downloadLessons stops its chain once the screen is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lesson);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView unitImageView = (ImageView) findViewById(R.id.unit_image);
        downloadProgressBar = (ProgressBar) findViewById(R.id.lessonDownLoadProgressBar);
        downloadProgressBar.setVisibility(View.GONE);

        unit = (Unit) getIntent().getSerializableExtra("unit");
        // The lessons must be filled before getLessons is read below.
        UnitManager.getInstance().fillLessons(unit);

        // Reads the user's progress step for this unit, which becomes the carousel's first
        // selection.
        UserUnit userUnit = CourseCache.getInstance().getUserCourse(unit.getCourseId()).getOrCreateUserUnit(unit.getId());
        step = userUnit.getStep();

        lessons = unit.getLessons();
        ImageLoaderHelper.getInstance().displayImage(unitImageView, unit.getCoverUrl(), R.drawable.icon_unit1_s);

        unitTitleText = (TextView) findViewById(R.id.unit_title_text);
        unitIndex = getIntent().getIntExtra("unit_index", 0);
        unitTitleText.setText(String.format("Unit %s", String.valueOf(unitIndex + 1)));
        downloadText = (TextView) findViewById(R.id.download_text);
        downloadGroup = findViewById(R.id.download_group);
        destroyed = false;
        // The download-all control is hidden when LessonManager reports these lessons as
        // downloaded; otherwise it is shown together with its label.
        if (LessonManager.getInstance().isDownloaded(lessons)) {
            downloadGroup.setVisibility(View.GONE);
        } else {
            downloadGroup.setVisibility(View.VISIBLE);
            downloadText.setVisibility(View.VISIBLE);
        }

        // Every lesson gets a record: a missing one is created at step 0 and unfinished. Each
        // record is saved and collected, and the list is put into CourseCache before the
        // subscriptions below look lessons up by id.
        List<UserLesson> userLessonList = new ArrayList<UserLesson>();
        for (int i = 0; i < lessons.size(); ++i) {
            UserLesson userLesson = UserLessonStore.getInstance().find(lessons.get(i).getId());
            if (userLesson == null) {
                userLesson = new UserLesson();
                userLesson.setClassroomFinished(false);
                userLesson.setClassroomStep(0);
                userLesson.setLessonId(lessons.get(i).getId());
            }
            UserLessonStore.getInstance().save(userLesson);
            userLessonList.add(userLesson);
        }

        CourseCache.getInstance().putUserLessons(userLessonList);
        // The carousel is built before subscribing because both callbacks use adapter or
        // coverFlow.
        setupCoverFlow();

        for (int i = 0; i < lessons.size(); ++i) {
            // There is one subscription per lesson, and any change in a lesson's finished flag
            // redraws all covers. Each subscription goes into the activity's subscriptions
            // collection.
            Subscription subscription = CourseCache.getInstance().getUserLesson(lessons.get(i).getId())
                    .getIsClassRoomFinishedObservable().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isFinished) {
                            onFinishedChanged(isFinished);
                        }

                        public void onFinishedChanged(Boolean isFinished) {
                            adapter.notifyDataSetChanged();
                        }
                    });

            subscriptions.add(subscription);
        }

        // On each step update, the new step is stored and the carousel moves to it.
        Subscription stepSubscribe = userUnit.GetSetpObservable()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer step) {
                        onStepChanged(step);

                    }

                    public void onStepChanged(Integer step) {
                        LessonActivity.this.step = step;
                        if (coverFlow != null) {
                            coverFlow.setSelection(LessonActivity.this.step);
                        }
                    }
                });

        subscriptions.add(stepSubscribe);

        setPageInfoAll("lesson", "lesson1" , unit.getCourseId() , unit.getId() , "" , "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting destroyed stops any pending downloadLessons steps. The adapter is then released
        // and dropped.
        destroyed = true;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    private void setupCoverFlow() {
        int size = lessons.size();
        coverFlow = (FancyCoverFlow) findViewById(R.id.coverflow);
        indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        // There is one indicator dot per lesson. The selection listener maps the zero-based
        // position to a one-based indicator index.
        indicator.setIndicateNum(size);

        adapter = new LessonCoverAdapter(currentActivity);
        adapter.setUnit(unit);
        coverFlow.setAdapter(adapter);
        coverFlow.setUnselectedSaturation(0f);
        coverFlow.setUnselectedScale(0.8f);
        coverFlow.setSpacing((int) getResources().getDimension(R.dimen.dp_b12));
        coverFlow.setMaxRotation(0);
        coverFlow.setScaleDownGravity(0.2f);
        coverFlow.setActionDistance(Integer.MAX_VALUE);
        // The carousel opens on the unit's saved step.
        coverFlow.setSelection(step);
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                indicator.setIndicator(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter.setOnLessonClickListener(new LessonCoverAdapter.OnLessonClickListener() {
            @Override
            public void onStartLesson(int position) {
                // The unit and its index are recorded in UnitPrefs before either launch path runs.
                UnitPrefs.getInstance().setUnitIndex(unitIndex);
                UnitPrefs.getInstance().setContinueUnit(unit);
                Lesson lesson = lessons.get(position);
                final String lessonId = lesson.getId();
                trackEvent("click_auto_download", new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lessonId));
                // A lesson counts as downloaded when a folder named by its id exists in the audio
                // directory. In that case ActActivity opens with no download.
                String filePath = StoragePaths.getInstance().getAudioDir() + File.separator + lessonId;
                File dirFile = new File(filePath);
                if (dirFile.exists()) {
                    ActActivity.start(currentActivity, lesson, unit);
                    return;
                }

                // The dialog cannot be cancelled, so it blocks the screen until onError or
                // onSuccess dismisses it. onProgress only sets the dialog's text and ignores the
                // percentage.
                final LoadingDialog loadingDialog = LoadingDialog.create(currentActivity);
                loadingDialog.setCancelable(false);
                loadingDialog.show();

                LessonManager.getInstance().downloadLesson(lesson, null, new LessonManager.DownloadListener() {
                    @Override
                    public void onProgress(Lesson lesson, int percentage) {
                        if (loadingDialog != null) {
                            loadingDialog.setText("DownLoading");
                        }
                    }

                    @Override
                    public void onError(Lesson lesson) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        showToastDefault("DownLoad Failed");
                        trackEvent("single_lesson_download_failed");
                    }

                    @Override
                    public void onSuccess(Lesson lesson) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // After a single-lesson download succeeds, that lesson opens directly.
                        showToastDefault("DownLoad Success");
                        ActActivity.start(currentActivity, lesson, unit);
                        trackEvent("single_lesson_download_completed");
                    }
                });
            }

            @Override
            public void onStartQuiz(int position) {
                // The acts are filled, then the first Dialog act's item is handed to the quiz
                // preview. If the lesson has no Dialog act, actDialog stays null and null is
                // passed.
                Lesson lesson = lessons.get(position);
                LessonManager.getInstance().fillActs(lesson);

                List<Act> actList = lesson.getActList();
                int index = 0;
                ActDialog actDialog = null;

                for (index = 0; index < actList.size(); ++index) {
                    if (actList.get(index).getActType() == ActType.Dialog) {
                        actDialog = (ActDialog) actList.get(index).getItem();
                        break;
                    }
                }

                UnitPrefs.getInstance().setUnitIndex(unitIndex);
                UnitPrefs.getInstance().setContinueUnit(unit);
                QuizPreviewActivity.start(currentActivity, lesson, actDialog, unit);

            }
        });

        downloadGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is swapped for the progress bar, and the download chain starts at
                // index 0.
                downloadProgressBar.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.INVISIBLE);
                downloadLessons(0, lessons);
                trackEvent("click_download_all",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()));
            }
        });
    }

    /**
     * Downloads lessons from index onward, one per call; the next call runs only once the current
     * lesson is already present or its download succeeds. Progress is split into equal shares of
     * per = (int)(100 / size). With 3 lessons per is 33, so the second lesson runs from 33 to 66.
     * With an empty list the division gives infinity, which the cast turns into Integer.MAX_VALUE,
     * but the index check returns before that value is used.
     */
    private void downloadLessons(final int index, final List<Lesson> lessons) {
        final int per = (int) (100.0f / lessons.size());

        // This check comes first so that callbacks arriving after onDestroy end the chain.
        if (destroyed) {
            return;
        }
        // Once every lesson is present, the whole download control is hidden.
        if (index >= lessons.size()) {
            downloadGroup.setVisibility(View.INVISIBLE);
            trackEvent("download_all_completed",
                    new CourseIdParam(unit.getCourseId()),
                    new UnitIdParam(unit.getId()));
            return;
        }

        downloadProgressBar.setProgress(index * per);

        Lesson lesson = lessons.get(index);
        String filePath = StoragePaths.getInstance().getAudioDir() + File.separator + lesson.getId();
        File dirFile = new File(filePath);
        // A lesson that is already present is skipped by moving straight on to the next index.
        if (dirFile.exists()) {
            downloadProgressBar.setProgress((index + 1) * per);
            downloadLessons(index + 1, lessons);
            return;
        }

        LessonManager.getInstance().downloadLesson(lesson, null, new LessonManager.DownloadListener() {
            @Override
            public void onProgress(Lesson lesson, int percentage) {
                // Adds this lesson's share of its own progress, scaled by per / 1000. Multiplying
                // before dividing keeps small values from truncating to 0. For example, per 33 and
                // percentage 500 add 16, so index 1 shows 49.
                int percentageCurrent = per * percentage / 1000;
                downloadProgressBar.setProgress(index * per + percentageCurrent);
            }

            @Override
            public void onError(Lesson lesson) {
                // This path does not recurse, so the remaining lessons are not attempted and the
                // bar stays at its last value.
                showToastDefault("DownLoad Failed");
                trackEvent("download_all_failed",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()));
            }

            @Override
            public void onSuccess(Lesson lesson) {
                downloadProgressBar.setProgress((index + 1) * per);
                downloadLessons(index + 1, lessons);
            }
        });
    }

    /**
     * Stores the unit and its zero-based index under the keys onCreate reads; onCreate falls back
     * to 0 if unit_index is missing.
     */
    public static void start(BaseFragmentActivity activity, Unit unit, int unitIndex) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("unit", unit);
        bundle.putInt("unit_index", unitIndex);
        activity.launchActivity(LessonActivity.class, bundle);
    }
}
