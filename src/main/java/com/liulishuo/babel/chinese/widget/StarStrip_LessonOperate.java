/*
 * A StarStrip whose instant setStarNum shows stars by swapping between a hit and a plain
 * background drawable instead of toggling selection. The animated path inherited from StarStrip
 * still lights stars by selecting them.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.liulishuo.babel.chinese.R;

public class StarStrip_LessonOperate extends StarStrip {

    public StarStrip_LessonOperate(Context context) {
        super(context, null);
    }

    public StarStrip_LessonOperate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    /*
     * set star number instantly
     * @param starNum the star number to be showed
     */
    public void setStarNum(int starNum) {
        // Also used by setStarNum(n, false), since the parent's non-animated branch dispatches to
        // this override.
        for (int i=0; i<mCount; i++) {
            if (i<starNum) {
                stars.get(i).setBackgroundResource(R.drawable.icon_star_s_hit);
            } else {
                stars.get(i).setBackgroundResource(R.drawable.icon_star_s);
            }
        }
    }
}
