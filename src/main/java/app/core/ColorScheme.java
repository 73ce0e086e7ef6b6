/*
 * Parses three colour strings once into packed colour ints and picks one for a sentence's score
 * level.
 */
package app.core;

import android.graphics.Color;

import com.liulishuo.block.cms.modelhelper.SentenceHelper;

/**
 * The colours of the three score levels (bad, normal, good), given as "#rrggbb".
 */
public class ColorScheme {

    private final int bad;
    private final int normal;
    private final int good;

    public ColorScheme(String bad, String normal, String good) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so a bad
        // colour fails at construction.
        this.bad = Color.parseColor(bad);
        this.normal = Color.parseColor(normal);
        this.good = Color.parseColor(good);
    }

    public int getColor(SentenceHelper.ScoreLevel level) {
        switch (level) {
            case Bad:
                return bad;
            case Good:
                return good;
            // Any level other than Bad or Good gets the normal colour.
            default:
                return normal;
        }
    }
}
