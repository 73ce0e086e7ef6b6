/*
 * Draws a full ring in roundColor as the track, then an arc in progressColor covering progress/max
 * of it from twelve o'clock. The max and progress setters and onDraw share the object's lock, and
 * the setters redraw through postInvalidate, which works off the UI thread.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.liulishuo.block.uicontrol.R;

/**
 * A ring that fills clockwise from the top as the progress goes to its max. Progress may be set
 * from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = 0x33000000;
    private int progressColor = 0xff3ec702;
    private float paintWidth = 2;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
            roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, roundColor);
            progressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, progressColor);
            paintWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, paintWidth);
            max = a.getInt(R.styleable.RoundProgressBar_roundMax, max);
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamped against max as it stands at this call: with max 100, 150 becomes 100 and -5
        // becomes 0. A later setMax does not re-clamp it.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = paintWidth / 2;
        // The stroke is centred on the path, so insetting by half its width keeps it in bounds:
        // width 10 on a 100-pixel square gives an oval from 5 to 95.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);
        // With max 0 or below only the track is drawn, since the sweep divides by max.
        if (max > 0) {
            paint.setColor(progressColor);
            // -90 degrees is twelve o'clock: progress 25 of 100 sweeps 90 degrees clockwise,
            // ending at three o'clock.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
