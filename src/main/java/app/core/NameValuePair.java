package app.core;

/**
 * A setting's row in the NameValuePair table: the name and value of a ScoreEntry.
 */
public class NameValuePair extends ScoreEntry {

    public NameValuePair() {
    }

    public NameValuePair(String name, String value) {
        setName(name);
        setValue(value);
    }
}
