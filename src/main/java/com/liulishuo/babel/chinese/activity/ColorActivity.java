/*
 * Chooses the divider drawable for a status: statuses 0 and 1 get bg_cutline, and any other value
 * gets bg_cutline_y.
 */
package com.liulishuo.babel.chinese.activity;

import android.graphics.drawable.Drawable;

import com.liulishuo.babel.chinese.R;

public class ColorActivity extends com.liulishuo.block.config.activity.ColorActivity{

    @Override
    protected Drawable getColorDrawable(int status) {
        if (status == 1 || status == 0)
            return currentActivity.getResources().getDrawable(R.drawable.bg_cutline);
        else
            return currentActivity.getResources().getDrawable(R.drawable.bg_cutline_y);
    }
}
