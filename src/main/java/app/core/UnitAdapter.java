/*
 * Lists units in a ListView, each row showing a cover, "Unit n" and a title. A lock shows on units
 * past the count the user has finished in that unit's course, read from CourseCache. clear and
 * addUnits change the list and refresh the view.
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
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * A course's units; those after the first unfinished one are locked.
 */
public class UnitAdapter extends BaseAdapter {

    private Context context;
    private List<Unit> units = new ArrayList<Unit>();

    public UnitAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        units.clear();
        notifyDataSetChanged();
    }

    public void addUnits(List<Unit> units) {
        // A null list adds nothing but still refreshes the view.
        if (units != null) {
            this.units.addAll(units);
        }
        notifyDataSetChanged();
    }

    // the index of the last open unit of the course the unit at the position belongs to
    public int getAvailableCount(int position) {
        // If the cache has no user course, the result is 0, so only the unit at position 0 is
        // open. With 2 finished units, positions 0, 1 and 2 are open and position 3 onward is
        // locked.
        UserCourse userCourse = CourseCache.getInstance().getUserCourse(units.get(position).getCourseId());
        return userCourse == null ? 0 : userCourse.getFinishedUnitsCount();
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row. Every view in it is set below, and the lock is switched both on
        // and off, so nothing from a previous unit is left showing.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.unit_item, parent, false);
        Unit unit = units.get(position);
        ImageLoaderHelper.getInstance().displayImage((ImageView) view.findViewById(R.id.unit_cover_image),
                unit.getCoverUrl(), R.drawable.icon_unit1_s);
        ((TextView) view.findViewById(R.id.unit_index_text)).setText(String.format("Unit %s", String.valueOf(position + 1)));
        ((TextView) view.findViewById(R.id.unit_name_text)).setText(unit.getTitle());
        // Locked when the position is past the finished count; position 2 with 2 finished stays
        // open as the next unit to play.
        view.findViewById(R.id.unit_lock_image).setVisibility(position > getAvailableCount(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
