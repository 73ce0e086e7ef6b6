package com.liulishuo.babel.chinese.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.liulishuo.babel.chinese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FuriganaViewTest {

    @Test
    public void wordsTakeTheColoursOfTheirScoresInTheCurrentGrade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = activity.getLayoutInflater().inflate(R.layout.act_sentence_speaking, null);
        FuriganaView text = (FuriganaView) screen.findViewById(R.id.speaking_text);

        // grade 1 (grade 2 on the settings screen): bad and good hanzi in the colours of the scheme
        // MyApplication applies, a normal one in the text's own colour; the pinyin above each, punctuation plain
        text.setTextAndScores("你叫小明。", "nǐ jiào xiǎo míng", new int[]{30, 60, 90, 95});
        assertEquals(4, ((Spanned) text.getText()).getSpans(0, 5, ReplacementSpan.class).length);
        assertColours(text, "#f4395b", null, "#78b769", "#78b769");

        // without scores: no colours
        text.setTextAndIpa("你好！", "nǐ hǎo");
        assertEquals(0, ((Spanned) text.getText()).getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    private static void assertColours(FuriganaView view, String... colours) {
        Spanned text = (Spanned) view.getText();
        for (int i = 0; i < text.length(); i++) {
            ForegroundColorSpan[] spans = text.getSpans(i, i + 1, ForegroundColorSpan.class);
            assertEquals(i < colours.length && colours[i] != null ? 1 : 0, spans.length);
            if (spans.length > 0) {
                assertEquals(Color.parseColor(colours[i]), spans[0].getForegroundColor());
            }
        }
        assertTrue(view.getText().toString().startsWith("你叫小明"));
    }
}
