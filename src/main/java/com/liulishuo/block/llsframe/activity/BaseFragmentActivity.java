/*
 * Base activity that the app's screens extend to share lifecycle bookkeeping. onCreate applies the
 * shared font scale and gets the audio service. onResume records the resumed instance as the
 * static top activity, reports a page view and raises a foreground signal, and onStop raises the
 * matching background signal. Static fields are shared by every subclass instance, so
 * finishOthersExcept and onResume work together through them to unwind the back stack one resumed
 * screen at a time. Subclasses set tracking context with setPageInfoAll or its shorter variants
 * before trackEvent or onResume read it, and put first-frame work in onFirstCreated.
 */
package com.liulishuo.block.llsframe.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.core.EventTracker;
import app.core.KeyValueParam;
import app.core.NetworkChangeListener;
import app.core.NetworkMonitor;
import app.core.NetworkUtils;
import app.core.TypefaceHelper;

/**
 * Activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected String TAG = "BaseFragmentActivity";
    public BaseFragmentActivity currentActivity;
    /**
     * Per-instance flag that makes onFirstCreated run only on this instance's first focus change,
     * whether focus was gained or lost.
     */
    private boolean mFirstCreated = true;
    private AudioManager mAudioManager;

    // 是否应用的第一个Activity,回到前台
    private static boolean sFirstResumed = false;
    /**
     * Shared by all instances and applied again in onResume, so a screen that comes back picks up
     * the current scale as well.
     */
    private static float sFontScale = 1.0f;

    // 需要销毁的所有其他Activity的类名
    private static String sPendingClassName = "";
    /**
     * The most recently resumed instance of any subclass; finishOthersExcept finishes it, and
     * onResume compares its class name with the pending name.
     */
    private static BaseFragmentActivity sTopActivity;

    /**
     * onCreate()方法，请尽量避免在onCreate()方法内继承
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The runtime class name replaces the default, so messages from logError and the focus
        // handler name the concrete subclass.
        TAG = this.getClass().getName();
        currentActivity = this;
        TypefaceHelper.setFontScale(this, sFontScale);

        mAudioManager = (AudioManager) currentActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Called when the window focus changes. On the first call,
     * {@link #onFirstCreated()} is invoked.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mFirstCreated) {
            mFirstCreated = false;
            try {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; in
                // both cases the failure is only logged and the activity keeps running.
                onFirstCreated();
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "onFirstCreated.OutOfMemoryError");
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * Called when an activity is on resume state. Mostly, update user Interface
     * is performed here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Set before the pending-class check below, so that check compares this activity's own
        // class.
        sTopActivity = this;
        TypefaceHelper.setFontScale(this, sFontScale);

        // A page view is reported only after a subclass has set a non-empty page.
        if (!TextUtils.isEmpty(mPage)) {
            EventTracker.onResume(currentActivity, mPage, mModule);
        }

        // 应用回到前台
        if (!sFirstResumed) {
            // The flag is false on the first resume and after onStop detected the app going to the
            // background, so listeners get onForeground once per return; later resumes skip it
            // until onStop resets the flag.
            sFirstResumed = true;
            if (NetworkMonitor.getInstance().listeners != null) {
                for (NetworkChangeListener listener : NetworkMonitor.getInstance().listeners) {
                    listener.onForeground();
                }
            }
        }

        // Example: with A, B and C on the stack, finishOthersExcept(A's class name) finishes C, B
        // then resumes, does not match and finishes itself, and A resumes, matches and clears the
        // pending name.
        if (!TextUtils.isEmpty(sPendingClassName)) {
            if (sTopActivity.getClass().getName().compareTo(sPendingClassName) != 0) {
                finish();
                return;
            } else {
                // 已经到了目标
                sPendingClassName = "";
            }
        }
    }

    /**
     * 当前位于前台时 , 用户导航到了其他activity,该方法通常被调用（以保存信息）
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Activity停止时调用，若应用已退到后台则通知监听者
     */
    @Override
    protected final void onStop() {
        // 应用切换到后台
        if (!NetworkUtils.isActivityVisible(currentActivity)) {
            // When the visibility check reports the app is no longer shown, the flag is reset so
            // the next resume of any screen reports a return to the foreground.
            sFirstResumed = false;
            if (NetworkMonitor.getInstance().listeners != null) {
                for (NetworkChangeListener listener : NetworkMonitor.getInstance().listeners) {
                    listener.onBackground();
                }
            }
        }
        // onStop is final, so subclasses cannot skip the background detection above.
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys always adjust the media stream, showing the system volume UI and playing
        // a feedback sound, and return true so the framework does not also handle them; other keys
        // get the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called once, when the window gets focus for the first time.
     */
    public void onFirstCreated() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 启动新的Activity
     */
    public void launchActivityClearTop(Class<?> clazz) {
        launchActivityWithFlags(clazz, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
    }

    /**
     * 启动新的Activity
     */
    public void launchActivity(Class<?> clazz, Bundle bundle) {
        // Also uses FLAG_ACTIVITY_CLEAR_TOP, like launchActivityClearTop; only the bundle differs.
        launchActivityWithFlags(clazz, Intent.FLAG_ACTIVITY_CLEAR_TOP, bundle);
    }

    /**
     * 启动新的Activity
     */
    public void launchActivityWithFlags(Class<?> clazz, int flags, Bundle bundle) {
        // Request code 0 is non-negative, so the started screen's result is delivered to
        // onActivityResult.
        launchActivityForResult(clazz, flags, bundle, 0);
    }

    /**
     * 启动新的Activity
     */
    public void launchActivityForResult(Class<?> clazz, int flags, Bundle bundle, int requestId) {
        try {
            Intent mIntent = new Intent(this, clazz);
            // A null or empty bundle adds no extras.
            if (bundle != null && bundle.size() > 0) {
                mIntent.putExtras(bundle);
            }
            // setFlags replaces any flags on the intent instead of adding to them.
            mIntent.setFlags(flags);
            startActivityForResult(mIntent, requestId);
        } catch (Exception e) {
            // Launch failures, such as ActivityNotFoundException, are logged, not thrown.
            logError(e);
        }
    }

    public void logError(Throwable e) {
        // Logs the message, or the fixed text "error" when the throwable is null or has no
        // message.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            Log.e(TAG, e.getMessage());
        } else {
            Log.e(TAG, "error");
        }
    }

    public void showToastById(final int strId) {
        try {
            // getString throws for an unknown id; the exception is swallowed, so no toast appears.
            showToast(getResources().getString(strId), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            /* 获取字符串提供的id错误，不理了 */
        }
    }

    public void showToastDefault(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int length) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, length).show();
        }
    }

    /**
     * 设置页面是否常亮
     *
     * @param on true为常亮
     */
    public void setKeepScreenOn(boolean on) {
        try {
            if (on) {
                currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setModuleAndPage(String module, String page) {
        // Clears the course, unit, lesson and activity ids to empty, so trackEvent stops adding
        // them.
        setPageInfo(module, page, "", "", "");
    }

    /**
     * Tracking context where an empty string means absent: trackEvent adds only non-empty ids, and
     * onResume reports only when mPage is non-empty.
     */
    protected String mPage = "";
    protected String mModule = "";
    protected String mCourseId = "";
    protected String mUnitId = "";
    protected String mLessonId = "";
    protected String mActivityId = "";

    protected void setPageInfo(String module, String page, String courseId, String unitId, String lessonId) {
        setPageInfoAll(module, page, courseId, unitId, lessonId, "");
    }

    public void setPageInfoAll(String module, String page, String courseId, String unitId, String lessonId, String activityId) {
        mModule = module;
        mPage = page;
        mCourseId = courseId;
        mUnitId = unitId;
        mLessonId = lessonId;
        mActivityId = activityId;
    }

    public void trackEvent(String action, KeyValueParam... params) {
        // Caller params go in first and page ids only fill keys that are still missing, so an
        // explicit param wins. With mCourseId "c1" and a course_id param "c2", the event carries
        // "c2". Duplicate param names keep the last value.
        Map<String, String> mapParams = new HashMap<>();
        if (params != null) {
            for (KeyValueParam param : params) {
                mapParams.put(param.getName(), param.getValue());
            }
        }

        if (!TextUtils.isEmpty(mCourseId) && !mapParams.containsKey("course_id")) {
            mapParams.put("course_id", mCourseId);
        }

        if (!TextUtils.isEmpty(mUnitId) && !mapParams.containsKey("unit_id")) {
            mapParams.put("unit_id", mUnitId);
        }

        if (!TextUtils.isEmpty(mLessonId) && !mapParams.containsKey("lesson_id")) {
            mapParams.put("lesson_id", mLessonId);
        }

        if (!TextUtils.isEmpty(mActivityId) && !mapParams.containsKey("activity_id")) {
            mapParams.put("activity_id", mActivityId);
        }
        EventTracker.onPageAction(currentActivity, mModule, mPage, action, mapParams);
    }

    public static void finishOthersExcept(String className) {
        // The target is stored before anything is finished, so the next screen to resume keeps
        // unwinding. If the top is already the target, nothing is finished and the name stays
        // pending until a screen of that class resumes; any other screen that resumes first
        // finishes itself.
        sPendingClassName = className;
        if (sTopActivity != null && sTopActivity.getClass().getName().compareTo(className) != 0) {
            sTopActivity.finish();
        }
    }
}
