package app.core;

/**
 * A named piece of device information.
 */
public abstract class InfoProvider {

    protected final String name;

    protected InfoProvider(String name) {
        this.name = name;
    }

    public abstract String getMacAddress();
}
