package com.liulishuo.babel.chinese.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ColorScheme;
import app.core.ThemeManager;

import com.liulishuo.block.cms.modelhelper.SentenceHelper;

/**
 * Hanzi text with its pinyin above each character; with scores, each character (the scorer's word)
 * takes the colour of its score level in the current colour grade.
 */
public class FuriganaView extends TextView {

    private static final float PINYIN_SCALE = 0.5f;

    public FuriganaView(Context context) {
        super(context);
    }

    public FuriganaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextAndIpa(String text, String ipa) {
        setTextAndScores(text, ipa, null);
    }

    /**
     * The i-th hanzi of text goes with the i-th pinyin of ipa (split at spaces) and the i-th score.
     */
    public void setTextAndScores(String text, String ipa, int[] scores) {
        String[] pinyin = ipa.trim().split("\\s+");
        ColorScheme colors = ThemeManager.getInstance().getColorScheme();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int unit = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) != Character.UnicodeScript.HAN) {
                continue;
            }
            // a word of the normal level keeps the text's colour (MyApplication's last scheme makes it white)
            ForegroundColorSpan colour = null;
            if (scores != null && unit < scores.length
                    && SentenceHelper.getScoreLevel(scores[unit]) != SentenceHelper.ScoreLevel.Normal) {
                colour = new ForegroundColorSpan(colors.getColor(SentenceHelper.getScoreLevel(scores[unit])));
                builder.setSpan(colour, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (unit < pinyin.length) {
                builder.setSpan(new RubySpan(pinyin[unit], colour), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            unit++;
        }
        setText(builder);
    }

    /**
     * Draws a character with its pinyin above it, as wide as the wider of the two, in the character's
     * colour if it has one: text drawing applies no colour span to what a ReplacementSpan draws.
     */
    static class RubySpan extends ReplacementSpan {
        private final String ruby;
        private final ForegroundColorSpan colour;

        RubySpan(String ruby, ForegroundColorSpan colour) {
            this.ruby = ruby;
            this.colour = colour;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
                int rubyHeight = (int) Math.ceil(paint.getFontSpacing() * PINYIN_SCALE);
                fm.ascent -= rubyHeight;
                fm.top -= rubyHeight;
            }
            float rubyWidth = paint.measureText(ruby + " ") * PINYIN_SCALE;
            return (int) Math.ceil(Math.max(paint.measureText(text, start, end), rubyWidth));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            float width = getSize(paint, text, start, end, null);
            float ascent = paint.ascent();
            int paintColour = paint.getColor();
            if (colour != null) {
                paint.setColor(colour.getForegroundColor());
            }
            canvas.drawText(text, start, end, x + (width - paint.measureText(text, start, end)) / 2, y, paint);
            float textSize = paint.getTextSize();
            paint.setTextSize(textSize * PINYIN_SCALE);
            canvas.drawText(ruby, x + (width - paint.measureText(ruby)) / 2, y + ascent - paint.descent(), paint);
            paint.setTextSize(textSize);
            paint.setColor(paintColour);
        }
    }
}
