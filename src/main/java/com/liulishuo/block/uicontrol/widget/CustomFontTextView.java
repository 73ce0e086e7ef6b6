/*
 * A TextView whose typeface is applied through TypefaceHelper, either from XML attributes at
 * inflation or by name via setTypeface(String). The one-argument constructor applies no font.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.TypefaceHelper;

/**
 * 自定义字体的TextView
 */
public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    private void applyFontAttributes(AttributeSet attrs){
        // Skips font loading in the layout editor preview.
        if(!isInEditMode()) {
            TypefaceHelper.applyFont(attrs, this);
        }
    }
    public void setTypeface(String typefaceName){
        TypefaceHelper.setFontFromAsset(this,typefaceName);
    }
}
