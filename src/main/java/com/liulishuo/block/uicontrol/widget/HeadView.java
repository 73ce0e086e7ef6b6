/*
 * A header bar that inflates a title text and a back image into itself. It configures them from
 * the BlockHead attributes: the title, whether to hide the back image, and a replacement back
 * drawable. Clicks on the back image are forwarded to the OnHeadListener given through
 * setOnListener. While no listener is set, those clicks do nothing.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

/**
 * 头部的title，默认有返回图片，有监听器（也能外部传入），无图可外部传入或不显示，title可外部传入
 */
public class HeadView extends RelativeLayout {
    private TextView titleText;
    private ImageView backImage;
    private OnHeadListener onBackListener;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, inflate returns this view itself, so parent.findViewById and the
        // plain findViewById below search the same tree.
        View parent = LayoutInflater.from(context).inflate(R.layout.blockuicontrol_head, this, true);
        titleText = (TextView) parent.findViewById(R.id.blockhead_title_text);
        backImage = (ImageView) findViewById(R.id.blockhead_back_image);
        // The listener field is read at click time, so setOnListener may be called at any point
        // after construction. Passing null turns the back action off.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null) {
                    onBackListener.onClick(v);
                }
            }
        });
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BlockHead);
            // An absent title attribute gives null, which the TextView shows as empty text.
            titleText.setText(array.getString(R.styleable.BlockHead_block_h_title));
            if (array.getBoolean(R.styleable.BlockHead_block_h_hide, false)) {
                // INVISIBLE rather than GONE keeps the image's space in the layout.
                backImage.setVisibility(INVISIBLE);
            }
            // 0 means no drawable was given, so the layout's own back image is kept.
            int sourceId = array.getResourceId(R.styleable.BlockHead_block_h_back_src, 0);
            if (sourceId != 0) {
                backImage.setImageResource(sourceId);
            }
            array.recycle();
        }
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setOnListener(OnHeadListener listener) {
        onBackListener = listener;
    }

    public interface OnHeadListener {
        void onClick(View v);
    }
}
