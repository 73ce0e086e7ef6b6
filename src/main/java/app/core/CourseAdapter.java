/*
 * Fills each course row with its cover, title, translated title and a finished count read from the
 * user's course in CourseCache.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.UserCourse;

/**
 * The home list's courses: cover, titles and the user's lessons finished of the course's.
 */
public class CourseAdapter extends ArrayAdapter<Course> {

    public CourseAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, so every field below is set again on
        // each call to overwrite the earlier course's values.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.course_item, parent, false);
        Course course = getItem(position);
        ImageLoaderHelper.getInstance().displayImage((ImageView) view.findViewById(R.id.course_cover_image),
                course.getCoverUrl(), R.drawable.icon_unit1_s);
        ((TextView) view.findViewById(R.id.course_title_text)).setText(course.getTitle());
        ((TextView) view.findViewById(R.id.course_subtitle_text)).setText(course.getTranslatedTitle());
        UserCourse userCourse = CourseCache.getInstance().getUserCourse(course.getId());
        // A course the user has no record of shows 0 finished; with 3 of 12 lessons finished the
        // text reads "3/12".
        int finished = userCourse == null ? 0 : userCourse.getFinishedLessonsCount();
        ((TextView) view.findViewById(R.id.course_progress_text))
                .setText(String.format("%d/%d", finished, course.getLessonsCount()));
        return view;
    }
}
