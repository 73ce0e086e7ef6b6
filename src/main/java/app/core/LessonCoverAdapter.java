/*
 * Shows one cover row for each lesson of the unit given to setUnit and reports start and quiz
 * clicks by position to a single listener. The quiz button's state comes from the lesson's user
 * record in CourseCache, read again on each getView. After release the listener is gone, so later
 * clicks do nothing.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserLesson;

import java.util.ArrayList;
import java.util.List;

/**
 * The covers of a unit's lessons: start the lesson, or its quiz once the classroom part is finished.
 */
public class LessonCoverAdapter extends BaseAdapter {

    public interface OnLessonClickListener {
        void onStartLesson(int position);

        void onStartQuiz(int position);
    }

    private Context context;
    /**
     * Starts empty, so getCount is 0 before setUnit.
     */
    private List<Lesson> lessons = new ArrayList<Lesson>();
    private OnLessonClickListener listener;

    public LessonCoverAdapter(Context context) {
        this.context = context;
    }

    public void setUnit(Unit unit) {
        // The unit's list is used as given; notifyDataSetChanged then redraws the rows.
        lessons = unit.getLessons();
        notifyDataSetChanged();
    }

    public void setOnLessonClickListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        lessons = new ArrayList<Lesson>();
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change meaning when a new unit is set.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.lesson_cover_item, parent, false);
        Lesson lesson = lessons.get(position);
        ImageLoaderHelper.getInstance().displayImage((ImageView) view.findViewById(R.id.lesson_cover_image),
                lesson.getCoverUrl(), R.drawable.icon_unit1_s);
        ((TextView) view.findViewById(R.id.lesson_title_text)).setText(lesson.getTitle());
        // Listeners are set on every call because a recycled view still carries those bound to its
        // earlier position.
        view.findViewById(R.id.lesson_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartLesson(position);
                }
            }
        });
        View quizButton = view.findViewById(R.id.lesson_quiz_btn);
        UserLesson userLesson = CourseCache.getInstance().getUserLesson(lesson.getId());
        // Enabled only when a user lesson is cached and its classroom part is finished; a lesson
        // with no record stays disabled.
        quizButton.setEnabled(userLesson != null && userLesson.isClassroomFinished());
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStartQuiz(position);
                }
            }
        });
        return view;
    }
}
