/*
 * A score badge made of a RoundImageView, whose background is colored by score band, and a text
 * showing the number. The colors and the low-score flag are static. Changes made through setColor,
 * setColorResourceId or setShowLowScore therefore apply to every ScoreView, existing ones
 * included, from their next setScore call. The badge stays invisible until the first setScore.
 */
package com.liulishuo.block.uicontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class ScoreView extends RelativeLayout {

    /**
     * Packed ARGB ints, passed straight to setBackgroundColor.
     */
    private static int badColor = 0XCCF61111;
    private static int mediumColor = 0XCCFF9900;
    private static int goodColor = 0XCC3EC702;
    private static boolean showLowScore = false;

    public static void setColor(int bad,int medium,int good){
        badColor = bad;
        mediumColor = medium;
        goodColor = good;
    }
    /**
     * The arguments are color resource ids. They are resolved once, here, through the given
     * context, and stored as ARGB values.
     */
    public static void setColorResourceId(Context context,int bad,int medium,int good){
        badColor = context.getResources().getColor(bad);
        mediumColor = context.getResources().getColor(medium);
        goodColor = context.getResources().getColor(good);
    }

    public static void setShowLowScore(boolean showLowScore) {
        ScoreView.showLowScore = showLowScore;
    }

    RoundImageView scoreImage;
    TextView scoreText;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.score, this, true);
        scoreImage = (RoundImageView) findViewById(R.id.score_imageview);
        // Stays hidden until setScore has picked a color and content.
        scoreImage.setVisibility(INVISIBLE);
        scoreText = (TextView) findViewById(R.id.score_text);

    }

    /**
     * Bands: below 60 is bad, 60 to 79 is medium, 80 and up is good. For example, 59 is bad, 60 is
     * medium and 80 is good. Negative scores fall in the bad band. Image resource 0 clears an icon
     * left by an earlier low score.
     */
    public void setScore(int score) {
        if (score < 60) {
            scoreImage.setBackgroundColor(badColor);
            if (showLowScore) {
                scoreImage.setImageResource(0);
                scoreText.setText(String.valueOf(score));
            } else {
                // With low scores hidden, an icon takes the place of the number and the text is
                // cleared.
                scoreImage.setImageResource(R.drawable.icon_bad);
                scoreText.setText("");
            }
        } else if (score < 80) {
            scoreImage.setImageResource(0);
            scoreImage.setBackgroundColor(mediumColor);
            scoreText.setText(String.valueOf(score));
        } else {
            scoreImage.setImageResource(0);
            scoreImage.setBackgroundColor(goodColor);
            scoreText.setText(String.valueOf(score));
        }
        scoreImage.setVisibility(VISIBLE);
    }
}
