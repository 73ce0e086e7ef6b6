/*
 * Shows a row of star views, built from this layout's children, with the first N marked as
 * selected. The stars are set either all at once or lit one after another by a zoom animation
 * chained through each animation's end callback. Stars are collected in onFinishInflate, so the
 * setters only act on strips inflated from XML; otherwise mCount stays 0 and they do nothing.
 * setStarNumByScore converts a score to a star count with ScoreConverter before using the same
 * path.
 */
package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.core.ScoreConverter;

import com.liulishuo.babel.chinese.R;

import java.util.ArrayList;
import java.util.List;

public class StarStrip extends LinearLayout {
    protected List<View> stars = new ArrayList<>();
    protected int mCount = 0;

    public StarStrip(Context context) {
        super(context, null);
    }

    public StarStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child count is taken once after inflation, so children added later are not managed.
        mCount = getChildCount();
        for (int i=0; i<mCount; i++) {
            View star = getChildAt(i);
            stars.add(star);
        }
    }

    /*
     * set star number instantly
     * @param starNum the star number to be showed
     */
    public void setStarNum(int starNum) {
        for (int i=0; i<mCount; i++) {
            // E.g. with 5 stars and starNum 3, indices 0–2 are selected and 3–4 cleared; zero or a
            // negative count clears every star.
            if (i<starNum) {
                stars.get(i).setSelected(true);
            } else {
                stars.get(i).setSelected(false);
            }
        }
    }

    /*
     * @param starNum the star number to be showed
     * @param hasAnimation
     */
    public void setStarNum(int starNum, boolean hasAnimation) {
        if (!hasAnimation) {
            setStarNum(starNum);
        } else {
            // Stars from starNum onward are cleared immediately, while those below starNum are
            // left for the animation chain to light from index 0.
            for (int i=starNum; i<mCount; i++) {
                stars.get(i).setSelected(false);
            }
            playStarAnimation(0, starNum);
        }
    }

    /*
     * @param score the score to be showed
     * @param hasAnimation
     */
    public void setStarNumByScore(int score, boolean hasAnimation) {
        setStarNum(ScoreConverter.toStarNum(score), hasAnimation);
    }

    private void playStarAnimation(final int startIndex, final int endIndex) {
        // The recursion stops once startIndex reaches endIndex, so a count of 0 starts no
        // animation.
        if (startIndex >= endIndex) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.starstrip_zoom);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next star animates only after this one ends, which lights the stars in
                // sequence.
                playStarAnimation(startIndex+1, endIndex);
            }

        });
        // The star is marked before its zoom starts; clearAnimation drops any animation still
        // attached from an earlier call.
        stars.get(startIndex).setSelected(true);
        stars.get(startIndex).clearAnimation();
        stars.get(startIndex).setAnimation(anim);
        anim.start();
    }
}
