/*
 * Supplies device and install identifiers; any id it must make is random and kept in the app's
 * preferences, so it stays the same until app data is cleared.
 */
package app.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * The device's id: ANDROID_ID, else an id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getKeptId("engzo.device.id") : id;
    }

    /**
     * This install's id, made once and kept.
     */
    public static String getClientId(Context context) {
        return getKeptId("engzo.client.id");
    }

    private static String getKeptId(String key) {
        String id = AppContext.getInstance().getPreferences().getString(key, "");
        if (TextUtils.isEmpty(id)) {
            // A random UUID without its four dashes, 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes at once, so the next call finds this id instead of making another.
            AppContext.getInstance().getPreferences().edit().putString(key, id).commit();
        }
        return id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
