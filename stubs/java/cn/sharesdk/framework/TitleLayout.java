package cn.sharesdk.framework;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for ShareSDK's TitleLayout, which no registry serves: the title bar of the authorize page,
 * which the app's AuthorizeAdapter fills with its own head.
 */
public class TitleLayout extends LinearLayout {

    public TitleLayout(Context context) {
        super(context);
        // the head that the app puts in spans the bar
        setOrientation(VERTICAL);
    }
}
