/*
 * Applies typefaces loaded from the assets folder under "font/", caching each one by name in a
 * static map shared by every caller, and rewrites the app's font scale. applyFont takes the name
 * from the view's AnyTextViewFont typeface attribute, while setFontFromAsset takes it directly.
 * Both leave the view unchanged and cache nothing when loading fails, so the next call tries
 * again.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.liulishuo.block.llsframe.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceHelper {

    /**
     * Keyed by the asset name; entries are never removed.
     */
    public static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static void applyFont(AttributeSet attrs, TextView textView) {

        TypedArray a = textView.getContext().obtainStyledAttributes(attrs, R.styleable.AnyTextViewFont);
        String typeface = a.getString(R.styleable.AnyTextViewFont_typeface);
        if (fontCache.containsKey(typeface)) {
            textView.setTypeface(fontCache.get(typeface));
        } else {
            Typeface tf = null;
            try {
                // A name "bold.ttf" loads the asset "font/bold.ttf".
                tf = Typeface.createFromAsset(textView.getContext().getAssets(), "font/" + typeface);
            } catch (Exception e) {
                // The styled attributes are recycled on this early return too, because the recycle
                // at the end is skipped.
                a.recycle();
                return;
            }
            fontCache.put(typeface, tf);
            textView.setTypeface(tf);
        }
        a.recycle();
    }

    public static void setFontFromAsset(TextView textView, String typeface) {
        if (fontCache.containsKey(typeface)) {
            textView.setTypeface(fontCache.get(typeface));
        } else {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(textView.getContext().getAssets(), "font/" + typeface);
            } catch (Exception e) {
                return;
            }
            fontCache.put(typeface, tf);
            textView.setTypeface(tf);
        }
    }

    public static void setFontScale(Context context, float fontScale) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        // The Configuration taken from the resources is modified and then applied through
        // updateConfiguration together with the current display metrics.
        configuration.fontScale = fontScale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
