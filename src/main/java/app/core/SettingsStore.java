package app.core;

import java.util.Properties;

/**
 * Settings read by key. A JVM system property of the same key wins over the stored value,
 * which is how a run points the app's addresses at another server.
 */
public class SettingsStore {

    protected final Properties properties = new Properties();

    public String getProperty(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        return properties.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }
}
