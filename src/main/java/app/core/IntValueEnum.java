package app.core;

/**
 * An enum constant that is stored and sent as an int.
 */
public interface IntValueEnum {
    int toInt();
}
