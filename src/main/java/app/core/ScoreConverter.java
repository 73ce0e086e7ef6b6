package app.core;

public class ScoreConverter {

    /**
     * Stars (0 to 3) for a score: 60 passes with one star, 80 earns two, 90 three.
     */
    public static int toStarNum(int score) {
        if (score >= 90) {
            return 3;
        } else if (score >= 80) {
            return 2;
        } else if (score >= 60) {
            return 1;
        }
        return 0;
    }
}
