package com.liulishuo.babel.chinese.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.liulishuo.babel.chinese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;

import app.core.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes draw() put real pixels into the bitmap, and assertDrawn counts those
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FuriganaViewTest {

    @Test
    public void wordsAreDrawnInTheColoursOfTheirScoresInTheCurrentGrade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = activity.getLayoutInflater().inflate(R.layout.act_sentence_speaking, null);
        FuriganaView text = (FuriganaView) screen.findViewById(R.id.speaking_text);

        // grade 1: bad and good hanzi in the colours of the scheme MyApplication applies, a normal one in the
        // text's own colour; the pinyin above each, punctuation plain
        text.setTextAndScores("你叫小明。", "nǐ jiào xiǎo míng", new int[]{30, 60, 90, 95});
        // There are four spans over all five characters: one for each hanzi and none for the full
        // stop.
        assertEquals(4, ((Spanned) text.getText()).getSpans(0, 5, ReplacementSpan.class).length);
        // The colours follow the scores 30, 60, 90, 95 in turn, so at grade 1 a score of 60 keeps
        // the text's own colour.
        assertDrawn(text, "#f4395b", null, "#78b769", "#78b769");

        // grade 2: black need work, blue are good, as the colour page says
        ThemeManager.getInstance().setTheme(2);
        text.setTextAndScores("你叫小明。", "nǐ jiào xiǎo míng", new int[]{30, 60, 90, 95});
        assertDrawn(text, "#000000", null, "#0072b2", "#0072b2");

        // without scores: the text's own colour
        text.setTextAndIpa("你叫小明。", "nǐ jiào xiǎo míng");
        // With every entry null, each column only needs some pixels in the text colour.
        assertDrawn(text, null, null, null, null);
    }

    /**
     * Draws the view and checks that each hanzi (with its pinyin) holds pixels of its colour (null: the
     * text's own colour) and none of the others.
     */
    private static void assertDrawn(FuriganaView view, String... colours) {
        // The column test below assumes all five characters fit on one line, so the exact 1000 px
        // width must leave room for them. The unspecified height lets the view take what the
        // pinyin rows need.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A white ground matches none of the checked colours, as long as none of them is white.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));

        Layout layout = view.getLayout();
        for (int i = 0; i < colours.length; i++) {
            // Layout x is measured from the text area, so the left padding moves it into view
            // pixels. Character i is hanzi i here, and the full height also takes in its pinyin.
            int left = view.getCompoundPaddingLeft() + (int) layout.getPrimaryHorizontal(i);
            int right = view.getCompoundPaddingLeft() + (int) layout.getPrimaryHorizontal(i + 1);
            // Each distinct colour is checked once per word. At grade 1 the set is {#f4395b, null,
            // #78b769}.
            for (String other : new LinkedHashSet<String>(Arrays.asList(colours))) {
                int colour = other == null ? view.getCurrentTextColor() : Color.parseColor(other);
                int count = 0;
                for (int x = left; x < right; x++) {
                    for (int y = 0; y < bitmap.getHeight(); y++) {
                        // Only RGB is compared. Anti-aliased edges blend with the white, so only
                        // pixels of exactly the colour count.
                        if ((bitmap.getPixel(x, y) & 0xffffff) == (colour & 0xffffff)) {
                            count++;
                        }
                    }
                }
                // A word's own colour must appear in its column and every other listed colour must
                // not. For example, word 1 at grade 1 needs the text colour and no #f4395b or
                // #78b769.
                assertTrue("word " + i + ", colour " + other + ": " + count + " pixels",
                        Objects.equals(other, colours[i]) ? count > 0 : count == 0);
            }
        }
    }
}
