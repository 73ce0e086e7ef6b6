/*
 * Immutable holder of one string, empty by default.
 */
package app.core;

public final class TextHolder {
    public final String text;

    public TextHolder() {
        this("");
    }

    public TextHolder(String text) {
        this.text = text;
    }
}
