/*
 * Shows the course list screen: it fills a list adapter from the shared course cache and shows a
 * continue-learning row built from saved unit preferences, which is refreshed on every resume.
 * Courses come from one of three sources, tried in order: the cache if it is already filled, the
 * local repositories once a first sync has been recorded, or a server fetch that stores courses
 * and user courses locally and records the sync. After loading, it subscribes to each user
 * course's finished-lesson stream and to cache changes so it can redraw the list. Failed server
 * syncs are counted, and from the third failure the retry dialog also offers a logout choice.
 */
package app.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.MainSettingActivity;
import com.liulishuo.babel.chinese.activity.UnitActivity;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.TmodelList;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.api.APIManager;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class CourseListFragment extends BaseFragment {
    private TextView unitText;
    private View continueLearnView;
    private ListView courseList;
    private CourseAdapter courseAdapter;

    private String unitTitle;
    private String unitCourseId;

    /**
     * Set by refreshContinueLearn and read by the continue-learning click. The value is
     * zero-based, and -1 means there is no saved unit.
     */
    private int unitIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course, container, false);
        setPageInfo("course_list", "course1");

        courseList = (ListView) view.findViewById(R.id.course_list);
        unitText = (TextView) view.findViewById(R.id.course_unit_text);
        continueLearnView = view.findViewById(R.id.continue_learn_view);

        // Must run after the views are looked up, because it writes to both continueLearnView and
        // unitText.
        refreshContinueLearn();

        // Created before loadCourses because the cache path calls showCourses at once, and
        // showCourses fills this adapter.
        courseAdapter = new CourseAdapter(activity);

        loadCourses();

        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index into the adapter, which showCourses fills in cached-course
                // order.
                String courseId = courseAdapter.getItem(position).getId();
                trackEvent("click_enter_unit", new CourseIdParam(courseId));
                // Always passes index 0, whereas the continue-learning row passes the saved
                // unitIndex.
                UnitActivity.start(activity, courseId, 0);
            }
        });

        view.findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_feedback");
                sendFeedbackEmail();
            }
        });

        view.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_set");
                activity.launchActivityClearTop(MainSettingActivity.class);
            }
        });

        continueLearnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the values last stored by refreshContinueLearn; the row is only visible
                // when those values were set.
                UnitActivity.start(activity, unitCourseId, unitIndex);
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads UnitPrefs so the row reflects what it holds now, not only what it held when the
        // view was created.
        refreshContinueLearn();
    }

    private void refreshContinueLearn() {
        Unit unit = UnitPrefs.getInstance().getContinueUnit();
        unitIndex = UnitPrefs.getInstance().getUnitIndex();
        // Either a missing unit or an index of -1 hides the row; INVISIBLE rather than GONE keeps
        // its space in the layout.
        if (unit == null || unitIndex == -1) {
            continueLearnView.setVisibility(View.INVISIBLE);
        } else {
            continueLearnView.setVisibility(View.VISIBLE);
            unitTitle = unit.getTitle();
            unitCourseId = unit.getCourseId();
            // The stored index is zero-based, so index 0 with title Greetings is shown as Unit 1
            // Greetings.
            String unitStringText = String.format("Unit %s %s", String.valueOf(unitIndex + 1), unitTitle);
            unitText.setText(unitStringText);
        }
    }

    private void loadCourses() {

        // A non-null cached list skips both the repositories and the network and goes straight to
        // drawing.
        if (CourseCache.getInstance().getCourses() != null) {
            refreshCourseProgress();
        } else if (UnitPrefs.getInstance().isSyncFirst()) {
            loadLocalCourses();
        } else {
            syncCoursesFromServer();
        }
    }

    private void loadLocalCourses() {

        // combineLatest waits until both local sources have emitted, then fills the cache with the
        // pair; the returned value is ignored and the emission only triggers the subscriber.
        Subscription subscription = Observable.combineLatest(
            CourseRepository.getInstance().getLocalCourses(),
            UserCourseRepository.getInstance().getLocalUserCourses(),

            new Func2<List<Course>, List<UserCourse>, Object>() {
                @Override
                public Object call(List<Course> courses, List<UserCourse> userCourses) {
                    CourseCache.getInstance().setCourses(courses);
                    CourseCache.getInstance().setUserCourses(userCourses);
                    return Observable.empty();

                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Runs on the main thread because of observeOn, so it can touch the list;
                    // persistCourses then writes the cache back and requests updated courses.
                    refreshCourseProgress();
                    persistCourses();
                }
            });

        subscriptions.add(subscription);
    }

    private void syncCoursesFromServer() {

        // Not cancelable, so the user stays on the loading state until the sync either succeeds or
        // fails; onError and onNext both dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Courses are fetched first, then user courses; combining with Observable.just emits once
        // the user courses arrive, after both lists are stored in the repositories and the cache.
        Subscription subscription = CourseRepository.getInstance().fetchCourses(false).flatMap(new Func1<List<Course>, Observable<?>>() {
            @Override
            public Observable<?> call(List<Course> courses) {
                return fetchUserCourses(courses);
            }

            private Observable<?> fetchUserCourses(final List<Course> courses) {

                Observable<TmodelList<UserCourse>> userCoursesObservable = APIManager.Instance.getService(APIService.class).getUserCoursesObservable();
                return Observable.combineLatest(Observable.just(courses),
                        userCoursesObservable,
                        new Func2<List<Course>, TmodelList<UserCourse>, Object>() {
                            @Override
                            public Object call(List<Course> courses, TmodelList<UserCourse> userCourseList) {

                                CourseRepository.getInstance().storeCourses(courses);
                                List<UserCourse> userCourses = userCourseList.getItems();
                                UserCourseRepository.getInstance().storeUserCourses(userCourses);
                                CourseCache.getInstance().setCourses(courses);
                                CourseCache.getInstance().setUserCourses(userCourses);
                                // The value is only a signal; onNext ignores what it receives.
                                return null;
                            }
                        }
                );
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();

                showSyncErrorDialog();


            }

            @Override
            public void onNext(Object o) {
                loadingDialog.dismiss();
                // Recording the sync makes later loads with an empty cache read local storage
                // instead of the server.
                UnitPrefs.getInstance().setSyncFirst(true);
                refreshCourseProgress();
            }
        });

        subscriptions.add(subscription);
    }

    /**
     * Counts failures for this fragment instance. It is never reset in this file, so after the
     * third failure every later failure shows the logout variant.
     */
    private int syncFailCount = 0;

    // After three failed syncs the dialog also offers to log out.
    private void showSyncErrorDialog() {

        syncFailCount++;
        // The count is incremented first, so failures one and two show the exit and retry dialog,
        // and failure three onward shows the one with logout.
        if (syncFailCount < 3) {
            AlertDialog dialog = new DialogBuilder(activity).setMessageRes(R.string.sync_failed).setPositiveButtonRes(R.string.sync_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setNegativeButtonRes(R.string.sync_retry, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The no-argument Handler binds to the current thread's looper, here the main
                    // thread since this runs from a click; the retry starts a fresh sync 50 ms
                    // later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncCoursesFromServer();
                        }
                    }, 50);
                }
            }).setButtonColors(0, 0, 3).getDialog();

            // Both flags stop the dialog from closing by back press or outside touch, so the user
            // must pick one of its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {


            AlertDialog dialog = new DialogBuilder(activity).setMessageRes(R.string.sync_failed).setPositiveButtonRes(R.string.sync_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final LoadingDialog loadingDialog = LoadingDialog.create(activity);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();

                    // Sign-out runs on an io thread; onError and onNext both clear the course
                    // cache and the current user, so a failed sign-out still ends the local
                    // session.
                    Subscription subscription = LoginLauncher.signOut().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            CourseCache.getInstance().clearCache();
                            UserSession.getInstance().setCurrentUser(null);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(Object o) {
                            CourseCache.getInstance().clearCache();
                            UserSession.getInstance().setCurrentUser(null);
                            loadingDialog.dismiss();
                        }
                    });
                    subscriptions.add(subscription);
                }
            }).setNeutralButtonRes(R.string.sync_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setNegativeButtonRes(R.string.sync_retry, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncCoursesFromServer();
                        }
                    }, 50);
                }
            }).setButtonColors(2, 0, 3).getDialog();

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Stores the cached courses right away, then requests updated courses on an io thread and adds
     * each course it emits to the cache on the main thread.
     */
    public void persistCourses() {

        CourseRepository.getInstance().storeCourses(CourseCache.getInstance().getCourses());
        Subscription subscription = CourseRepository.getInstance().updateCourses(CourseCache.getInstance().getCourses()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            public void addCourses(List<Course> courses) {
                for (Course course : courses) {
                    CourseCache.getInstance().addCourse(course);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The subscriber is raw, so the emission arrives as Object and is cast to a course
                // list.
                addCourses((List<Course>) o);
            }

        });
        subscriptions.add(subscription);
    }

    private void refreshCourseProgress() {
        // Draws the cached list at once, then subscribes so later changes redraw it.
        showCourses();
        // One subscription per user course; each finished-lesson emission only redraws the
        // adapter, and the emitted count itself is unused.
        for (UserCourse userCourse : CourseCache.getInstance().getUserCourses()) {
            Subscription subscription = userCourse.GetFinishedLessonObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    refreshProgress(integer);

                }

                public void refreshProgress(Integer integer) {
                    courseAdapter.notifyDataSetChanged();
                }
            });
            subscriptions.add(subscription);
        }

        // Redraws through showCourses whenever the cache's course stream emits.
        Subscription subscription = CourseCache.getInstance().observeCourses().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                showCourses();
            }
        });
        subscriptions.add(subscription);
    }

    private void showCourses() {
        List<Course> courses = CourseCache.getInstance().getCourses();
        // A missing or empty list leaves the adapter untouched, so whatever it showed before stays
        // on screen.
        if (courses == null || courses.size() == 0) {
            return;
        }


        // Clearing before addAll keeps entries from doubling, since this runs on every cache
        // emission.
        courseAdapter.clear();


        courseAdapter.addAll(courses);
        courseList.setAdapter(courseAdapter);
    }


    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Advice for Tonebridge");
        String text = "<Your Advice>\n";
        try {
            // The body gets the user login, then the device model, build fingerprint and app
            // version. Only a missing package is caught, so in that case the body keeps the lines
            // added before the failure.
            final String userID = UserSession.getInstance().getCurrentUser().getLogin();
            text += "ID:" + userID + "\n";

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            text += ("Device Info : " + Build.MODEL + "\n");
            text += ("System info  : " + Build.FINGERPRINT + "\n");
            text += ("Tonebridge: " + "v" + packageInfo.versionName + "\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {

            // The chooser lets the user pick a mail app; the catch shows a toast when no app can
            // take the intent.
            startActivity(Intent.createChooser(intent, "Choose Email"));
        } catch (ActivityNotFoundException ex) {
            activity.showToastDefault("There are no email clients installed.");

        }
    }
}
