/*
 * Keeps string settings in an in-memory map backed by the database. The first read loads every
 * stored name-value pair, and each write updates the map and then saves the pair under its name.
 */
package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsCache {
    private static SettingsCache instance = null;
    private Map<String, String> cache;

    private SettingsCache() {
    }

    public static SettingsCache getInstance() {
        if (instance == null) {
            instance = new SettingsCache();
        }
        return instance;
    }

    /**
     * Built once on first use; later calls return the same map, so database changes made outside
     * putValue are not reloaded.
     */
    public Map<String, String> getCache() {
        if (cache == null) {
            cache = new HashMap<String, String>();
            List<NameValuePair> list = getInstance().loadSettings();
            for (NameValuePair pair : list) {
                cache.put(pair.getName(), pair.getValue());
            }
        }
        return cache;
    }

    public String getValue(String key) {
        String value = getCache().get(key);
        // A missing key, or one stored with a null value, reads as an empty string, so callers
        // never get null.
        value = value != null ? value : "";
        return value;
    }

    public void putValue(String key, String value) {
        getCache().put(key, value);
        NameValuePair pair = new NameValuePair(key, value);
        saveSetting(pair);
    }

    //save setting
    public void saveSetting(NameValuePair nameValuePair) {
        if (nameValuePair == null) {
            return;
        }
        // Matches existing rows on the _name column, using the pair's name as the key value.
        DatabaseHelper.getInstance().saveByKeys(NameValuePairDao.getInstance(), nameValuePair,
                new String[]{"_name"}, new String[]{nameValuePair.getName()});
    }

    //load setting
    public List<NameValuePair> loadSettings() {
        return DatabaseHelper.getInstance().query(NameValuePairDao.getInstance(), null, null);
    }
}
