/*
 * Draws each Gallery child with a transform that depends on how far the child's centre is from the
 * view's centre. effectOf turns that offset into a value from -1 to 1.
 * getChildStaticTransformation uses that value to turn the child about its vertical axis and to
 * scale it. drawChild uses it to lower saturation through an offscreen layer. The setters only
 * store values and do not invalidate, so a change shows on the next draw.
 */
package com.liulishuo.babel.chinese.widget.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose items shrink, turn and fade to grey the further they are from its centre.
 * Written here with the setters LessonActivity calls: the FancyCoverFlow library is served by no registry.
 */
public class FancyCoverFlow extends Gallery {

    /**
     * Saturation at effect 1: 1 keeps full colour, 0 draws the outermost children grey.
     */
    private float unselectedSaturation = 1f;
    /**
     * Scale at effect 1; the default of 1 turns scaling off.
     */
    private float unselectedScale = 1f;
    /**
     * Degrees of turn at effect 1; children on the left turn the opposite way from those on the
     * right.
     */
    private int maxRotation = 0;
    /**
     * Vertical pivot of the scale as a fraction of child height: 0.5 shrinks toward the middle, 1
     * toward the bottom.
     */
    private float scaleDownGravity = 0.5f;
    // Integer.MAX_VALUE: the effect is full at the edge of the view
    private int actionDistance = Integer.MAX_VALUE;

    private final Camera camera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        // Without this, ViewGroup never asks getChildStaticTransformation for a per-child matrix.
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    // 0 at the centre, 1 at the action distance and beyond; negative on the left
    private float effectOf(View child) {
        // Example: a view 1000 wide and a child 200 wide give a distance of 600, so a child
        // centred on the right edge has offset 500 and effect about 0.83. Math.max(1, distance)
        // avoids dividing by zero before layout, when widths are 0.
        float distance = actionDistance == Integer.MAX_VALUE ? (getWidth() + child.getWidth()) / 2f : actionDistance;
        float offset = child.getLeft() + child.getWidth() / 2f - getWidth() / 2f;
        return Math.max(-1f, Math.min(1f, offset / Math.max(1f, distance)));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = effectOf(child);
        // Example: unselectedScale 0.8 and effect -0.5 give 1 - 0.2 * 0.5 = 0.9.
        float scale = 1f - (1f - unselectedScale) * Math.abs(effect);
        // Drops any matrix and alpha left from earlier before this child's matrix is built.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(-maxRotation * effect);
        // Camera rotates about the origin, so the pre and post translations move the turn onto the
        // child's centre before the scale is added.
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        matrix.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - (1f - unselectedSaturation) * Math.abs(effectOf(child));
        // Full saturation skips the layer, so the centre child, and every child when
        // unselectedSaturation is 1, takes the cheaper drawing path.
        if (saturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The child is drawn into an offscreen layer so the colour filter covers everything it
        // draws; restoreToCount then composites the layer back.
        int count = canvas.saveLayer(null, paint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return more;
    }
}
