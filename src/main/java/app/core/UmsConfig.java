/*
 * Keeps settings for the data-collection client in a private shared-preferences file: server host,
 * heartbeat and batch intervals, stop flags, batch size and a temporary user id. Each setter
 * writes one key and commits synchronously. Each getter reads the key back with a default, so
 * values survive restarts and are shared by every instance opened on that file.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.UUID;

public class UmsConfig {

    /**
     * Static flag shared by the whole process and not stored in preferences.
     */
    public static boolean enabled = false;

    private SharedPreferences prefs;

    private final String endpointPath = "data_collect";

    public UmsConfig(Context context) {
        prefs = context.getSharedPreferences("umsconfig", Context.MODE_PRIVATE);
    }

    public String getUploadUrl() {
        String host = getHost();
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }

        if (!host.endsWith("/")) {
            return host + "/" + endpointPath;
        } else {
            return host + endpointPath;
        }
    }

    public String getHost() {
        return prefs.getString("ums.host", "");
    }

    public void setHost(String host) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ums.host", host);
        editor.commit();
    }

    // never less than 60 seconds
    public long getHeartbeatInterval() {
        // A stored 30000 ms reads back as 60000; a stored 120000 reads back unchanged.
        return Math.max(prefs.getLong("ums.interval.heartbeat", 60 * DateUtils.SECOND_IN_MILLIS), 60 * DateUtils.SECOND_IN_MILLIS);
    }

    public void setHeartbeatInterval(long millis) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ums.interval.heartbeat", millis);
        editor.commit();
    }

    // never less than 90 seconds
    public long getBatchInterval() {
        return Math.max(prefs.getLong("ums.interval.batch", 90 * DateUtils.SECOND_IN_MILLIS), 90 * DateUtils.SECOND_IN_MILLIS);
    }

    public void setBatchInterval(long millis) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ums.interval.batch", millis);
        editor.commit();
    }

    public boolean isStopped() {
        return prefs.getBoolean("ums.stop", false);
    }

    public void setStopped(boolean stop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ums.stop", stop);
        editor.commit();
    }

    public boolean isHeartbeatStopped() {
        return prefs.getBoolean("ums.stop.stopheartbeat", false);
    }

    public void setHeartbeatStopped(boolean stop) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ums.stop.stopheartbeat", stop);
        editor.commit();
    }

    /**
     * Stored as a long; this class has no getter for it.
     */
    public void setBatchSize(int batchSize) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("ums.batch.size", batchSize);
        editor.commit();
    }

    public String getTempUserId() {
        return getOrCreateTempUserId(false);
    }

    /**
     * With create set to true, a new id is always made and replaces the stored one; otherwise one
     * is made only when none is stored. Ids are tmp_ followed by a UUID with its dashes removed,
     * 36 characters in all.
     */
    public String getOrCreateTempUserId(boolean create) {
        String id = prefs.getString("ums.user.tempid", "");
        if (create || TextUtils.isEmpty(id)) {
            id = "tmp_" + UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ums.user.tempid", id);
            editor.commit();
        }
        return id;
    }


}
