/*
 * A LinearLayout that inflates a progress layout into itself and shows an optional message, read
 * from the ph_text attribute when built from XML. When ph_dissableClick is true, it sets a click
 * listener that does nothing. That makes the view clickable, so taps on it are consumed rather
 * than passed to views behind it.
 */
package com.liulishuo.block.uicontrol.dialog.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class ProgressHud extends LinearLayout {

    private TextView messageText;

    public ProgressHud(Context context) {
        this(context, null);
    }

    public ProgressHud(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.progress_hud, this, true);
        messageText = (TextView) findViewById(R.id.message_text);
        // These defaults cover the path where attrs is null, which leaves the message hidden.
        String text = "";
        boolean disableClick = false;
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ProgressHub);
            // Yields null when the attribute is absent. setMessage treats null like empty.
            text = arr.getString(R.styleable.ProgressHub_ph_text);
            disableClick = arr.getBoolean(R.styleable.ProgressHub_ph_dissableClick, false);
            arr.recycle();
        }
        setMessage(text);
        if (disableClick) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Null or empty text hides the view with GONE, so it takes no space. Any other text is set and
     * shown.
     */
    public void setMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            messageText.setText(text);
            messageText.setVisibility(VISIBLE);
        } else {
            messageText.setVisibility(GONE);
        }
    }
}
