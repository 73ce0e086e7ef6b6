/*
 * Holds one scored item as a name, a string value and an integer score, all set through plain
 * setters.
 */
package app.core;

public class ScoreEntry {
    private String name;
    private String value;
    /**
     * Stays -10 until setScore is called.
     */
    private int score = -10;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
