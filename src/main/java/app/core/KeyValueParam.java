/*
 * An immutable name and value pair; its subclasses fix the name and take only the value.
 */
package app.core;

/**
 * One parameter of a tracked event.
 */
public class KeyValueParam {

    private final String name;
    private final String value;

    public KeyValueParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
