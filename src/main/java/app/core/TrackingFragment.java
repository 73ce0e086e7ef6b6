/*
 * Base fragment that records page views and page actions through EventTracker. Subclasses call
 * setPageInfo to name the page and can tag it with course, unit, lesson and activity ids. onResume
 * then reports a view, and trackEvent reports an action with those ids merged into its parameters.
 * The host activity must be a BaseFragmentActivity, because onAttach casts it.
 */
package app.core;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class TrackingFragment extends Fragment {

    protected String TAG = "BaseFragment";

    public BaseFragmentActivity activity;

    protected  String pageName="" ;

    protected String pageCategory = "";

    protected String courseId = "";

    protected String unitId = "";

    protected String lessonId = "";

    protected String activityId = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        TAG = this.getClass().getName();
        this.activity = (BaseFragmentActivity) activity;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pages that never set a name are not reported.
        if(!TextUtils.isEmpty(pageName))
            EventTracker.onResume(activity, pageName, pageCategory);
    }

    public void setPageInfo(String category, String name) {
        setPageInfo(category, name, "", "", "");
    }

    protected void setPageInfo(String category, String name, String course_id, String unit_id, String lesson_id) {
        setPageInfoWithActivity(category, name, course_id, unit_id, lesson_id, "");
    }

    protected void setPageInfoWithActivity(String category, String name, String course_id, String unit_id, String lesson_id, String activity_id) {
        pageCategory = category;
        pageName = name;
        courseId = course_id;
        unitId = unit_id;
        lessonId = lesson_id;
        activityId = activity_id;
    }

    /**
     * Explicit params win: a stored id is added only when it is non-empty and no param already
     * uses its key. For example, with courseId "c1" and a param course_id="c2", the event carries
     * course_id "c2". When two params share a name, the last one is kept.
     */
    public  void trackEvent(String event,KeyValueParam... params){

        Map<String, String> ps = new HashMap<>();
        if (params != null) {
            for (KeyValueParam k : params) {
                ps.put(k.getName(), k.getValue());
            }
        }
        if(!TextUtils.isEmpty(courseId)&&!ps.containsKey("course_id"))
            ps.put("course_id", courseId);
        if(!TextUtils.isEmpty(unitId)&&!ps.containsKey("unit_id"))
            ps.put("unit_id",unitId);
        if(!TextUtils.isEmpty(lessonId)&&!ps.containsKey("lesson_id"))
            ps.put("lesson_id",lessonId);
        if(!TextUtils.isEmpty(activityId)&&!ps.containsKey("activity_id"))
            ps.put("activity_id",activityId);

        EventTracker.onPageAction(activity, pageCategory, pageName, event, ps);

    }
}
