/*
 * Plain mutable pair of a cache key and its timestamp.
 */
package app.core;

public class CacheEntryInfo {
    public String key;
    public long timestamp;

    public CacheEntryInfo(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

}
