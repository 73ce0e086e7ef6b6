/*
 * Shows the units of one course, chosen by the courseId extra, and opens a lesson when an
 * available unit is tapped. onCreate looks up the course and its user course in CourseCache. If
 * either is stale, or no user course is cached, it runs syncCourse; otherwise it goes straight to
 * showUnits. syncCourse combines a course refetch with a user-course post, caches whatever comes
 * back, and only then calls showUnits, which reads the user course back from the cache. A failed
 * sync opens a blocking dialog that either closes the screen or reruns the same sync. Every Rx
 * subscription is added to the inherited subscriptions collection.
 */
package com.liulishuo.babel.chinese.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.uicontrol.widget.CustomFontTextView;

import app.core.UnitAdapter;
import app.core.DialogBuilder;
import app.core.LoadingDialog;
import app.core.UserCourseResponse;
import app.core.CourseRepository;
import app.core.CourseCache;
import app.core.CourseIdParam;
import app.core.UnitIdParam;
import app.core.UserCourseRepository;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class UnitActivity extends SubscriptionBaseFragmentActivity {

    private ListView unitList;
    /**
     * Created on the first showUnits call and reused afterwards, so a later sync refills the same
     * adapter instead of replacing it.
     */
    private UnitAdapter unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit);
        setModuleAndPage("unit", "unit1");

        // Precondition: the caller has already put this course into CourseCache under this id,
        // since its title is read straight away.
        String courseId = getIntent().getStringExtra("courseId");
        final Course course = CourseCache.getInstance().getCourse(courseId);

        CustomFontTextView headerTitle = (CustomFontTextView) findViewById(R.id.course_title_text);
        headerTitle.setText(course.getTitle());

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_back_to_courses");
                finish();
            }
        });

        unitList = (ListView) findViewById(R.id.unit_list);
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // units beyond the available ones cannot be opened yet
                if (position > unitAdapter.getAvailableCount(position)) return;
                Unit unit = (Unit) unitAdapter.getItem(position);
                // The tracking event carries both the course id and the unit id, and the tapped
                // position is passed on as the unit index.
                trackEvent("click_enter_lesson", new CourseIdParam(unit.getCourseId()), new UnitIdParam(unit.getId()));
                LessonActivity.start(currentActivity, unit, position);
            }
        });

        // Persists the course as it was handed over; a successful refetch later saves the updated
        // copy again through saveCourseObservable.
        CourseRepository.getInstance().saveCourse(course);
        final UserCourse userCourse = CourseCache.getInstance().getUserCourse(course.getId());
        // Any one of three conditions forces a network sync: the course is stale, no user course
        // is cached yet, or the cached one is stale. For example, a fresh course with no user
        // course still syncs, but only the user-course post does real work.
        if (course.isNeedUpdate() || userCourse == null || userCourse.isNeedUpdate()) {
            syncCourse(course, userCourse);
        } else {
            showUnits(course);
        }
    }

    private void syncCourse(final Course course, final UserCourse userCourse) {
        // The loading dialog stays up until the combined stream emits or fails, and both of those
        // paths dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.create(currentActivity);
        loadingDialog.setText(currentActivity.getResources().getString(R.string.loading));
        loadingDialog.show();
        // combineLatest emits only after both sources have emitted at least once. A source that
        // needs no work emits a single null right away, so when neither needs work the merge still
        // fires once with two nulls. Network and repository work runs on the IO scheduler, and
        // results arrive on the main thread because they update views.
        Subscription subscription = Observable.combineLatest(fetchCourseUpdate(course), postUserCourse(userCourse, course.getId()), new Func2() {
            @Override
            public Object call(Object o, Object o2) {
                return mergeCourse((Course) o, (UserCourse) o2);
            }

            public Course mergeCourse(Course updatedCourse, UserCourse userCourse) {
                // A null user course means postUserCourse skipped its request, so the cached entry
                // is left as it is.
                if (userCourse != null) {
                    CourseCache.getInstance().cacheUserCourse(userCourse);
                }
                if (updatedCourse != null) {
                    CourseCache.getInstance().addCourse(updatedCourse);
                } else {
                    // nothing fetched: keep showing the course we already have
                    updatedCourse = course;
                }
                return updatedCourse;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                // The original course and user course are passed on, so a retry makes the same
                // decision about what to fetch.
                showSyncFailedDialog(course, userCourse);
            }

            @Override
            public void onNext(Object o) {
                // By this point mergeCourse has cached any new user course, and showUnits reads it
                // back from CourseCache.
                showCourse((Course) o);
            }

            private void showCourse(Course course) {
                loadingDialog.dismiss();
                showUnits(course);
            }
        });
        subscriptions.add(subscription);
    }

    private void showSyncFailedDialog(final Course course, final UserCourse userCourse) {
        AlertDialog dialog = new DialogBuilder(currentActivity)
                .setMessageRes(R.string.sync_failed)
                .setPositiveButtonRes(R.string.sync_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        currentActivity.finish();
                    }
                })
                .setNegativeButtonRes(R.string.sync_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry runs 50 ms later through a Handler bound to the current
                        // thread, rather than from inside the click callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                syncCourse(course, userCourse);
                            }
                        }, 50);
                    }
                })
                .setButtonColors(0, 0, 3)
                .getDialog();
        // Neither back nor a tap outside closes the dialog, so the user has to pick exit or retry.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showUnits(Course course) {
        if (unitAdapter == null) {
            unitAdapter = new UnitAdapter(currentActivity);
        }
        // Clearing first keeps a repeated call from appending the units to those already shown.
        unitAdapter.clear();
        unitAdapter.addUnits(course.getUnits());
        unitList.setAdapter(unitAdapter);
        // Scrolls to the unit index from the launching intent, or to the first unit when the extra
        // is absent.
        unitList.setSelection(getIntent().getIntExtra("unitIndex", 0));

        // The user course is read from the cache rather than passed in, so it reflects what
        // syncCourse has just cached.
        UserCourse userCourse = CourseCache.getInstance().getUserCourse(course.getId());
        UserCourseRepository.getInstance().storeUserCourse(userCourse);
        // Each finished-lesson event only triggers notifyDataSetChanged; the lesson id it carries
        // is not used.
        Subscription subscription = userCourse.GetFinishedLessonObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onLessonFinished((Integer) o);
                    }

                    public void onLessonFinished(Integer id) {
                        unitAdapter.notifyDataSetChanged();
                    }
                });
        subscriptions.add(subscription);
    }


    private Observable<Course> fetchCourseUpdate(final Course course) {
        // An already fresh course yields one null, which mergeCourse treats as keeping the current
        // course.
        if (!course.isNeedUpdate()) {
            return Observable.just(null);
        }

        return APIManager.Instance.getService(APIService.class).getCourseObservable(course.getId(), "")
            .flatMap(new Func1() {
                @Override
                public Observable<Course> call(Object o) {
                    return updateCourse((Course) o);
                }

                public Observable<Course> updateCourse(Course course) {
                    // The fetched units and lessons are linked to their parents by id before
                    // saving, so each unit holds its course id and each lesson its unit id.
                    for (Unit unit : course.getUnits()) {
                        unit.setCourseId(course.getId());
                        for (Lesson l : unit.getLessons()) {
                            l.setUnitId(unit.getId());
                        }
                    }
                    // Clearing the stale flag before saving means the copy that mergeCourse then
                    // caches counts as fresh.
                    course.setNeedUpdate(false);
                    return CourseRepository.getInstance().saveCourseObservable(course).subscribeOn(Schedulers.io());
                }
            });
    }

    private Observable<UserCourse> postUserCourse(UserCourse userCourse, String courseId) {
        // The post happens when there is no user course yet or the cached one is stale; otherwise
        // the method emits one null.
        if (userCourse != null && !userCourse.isNeedUpdate()) {
            return Observable.just(null);
        }

        return APIManager.Instance.getService(APIService.class, true).postUserCourseObservable(courseId)
            .flatMap(new Func1() {
                @Override
                public Observable<UserCourse> call(Object o) {
                    return toUserCourse((UserCourseResponse) o);
                }

                public Observable<UserCourse> toUserCourse(UserCourseResponse response) {
                    // The response is stored, and the UserCourse this emits is the one mergeCourse
                    // caches.
                    return UserCourseRepository.getInstance().storeUserCourseResponse(response);
                }
            });
    }

	/**
	 * The two bundle keys match the extras read in onCreate and showUnits.
	 */
	public static void start(BaseFragmentActivity activity, String courseId, int unitIndex) {
        Bundle bundle = new Bundle();
		bundle.putString("courseId", courseId);
        bundle.putInt("unitIndex", unitIndex);
		activity.launchActivity(UnitActivity.class, bundle);
	}
}
