/*
 * Sets up app-wide services from a Context stored earlier. init hands the app id, debug flag, user
 * id and URLs to the analytics agent and to the DeviceInfo singleton, then opens the local
 * database and registers a network listener. setContext must run before init, because every call
 * inside init reads the static mContext. In debug mode the database is a fixed file opened with an
 * empty key. Otherwise the file name comes from dbConfig, and the key is derived from a
 * per-install secret kept in shared preferences.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class AppInitializer {
    /**
     * Held statically for the whole process; getContext returns null until setContext has been
     * called.
     */
    private static Context mContext = null;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    private static String appId = "";

    public static void init(String appId, boolean debug, final String userId, String baseUrl, ConnectionConfig connectionConfig, DatabaseConfig dbConfig) {
        AppInitializer.appId = appId;

        //UMS 配置
        UmsAgent.init(mContext, debug, connectionConfig.getUrl(), appId, connectionConfig.getPassword(), userId, connectionConfig.getChannel(),
                DeviceUtils.getDeviceId(mContext), connectionConfig.getReportUrl());
        //UDB配置
        DeviceInfo.getInstance().setInfo(appId, DeviceUtils.getDeviceId(mContext), DeviceUtils.getClientId(mContext), AppUtils.getAppVersionName(mContext), DeviceUtils.getModel(), AppUtils.getOsVersion(mContext), baseUrl, debug);

        //数据库打开连接配置
        if (debug) {
            SchemaOpenHelper openHelper = new SchemaOpenHelper(mContext, "debug.db", dbConfig.getVersion(), dbConfig.getCallback());
            DatabaseHelper.getInstance().open(mContext, openHelper, "", debug);
            DatabaseHelper.getInstance().setEnabled(true);
        } else {
            String shKey = AppContext.getInstance().getPreferences().getString("engzo.udb.sh", "");
            // The secret is created once per install: a random UUID is encoded and saved, and
            // later runs read the stored value back, so the same database key is derived each
            // time.
            if (TextUtils.isEmpty(shKey)) {
                shKey = UUID.randomUUID().toString();
                shKey = CryptoUtils.encodeKey(shKey);
                SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
                editor.putString("engzo.udb.sh", shKey);
                editor.commit();
            }
            // If deriving the key or opening the database throws, the error is only printed and
            // setEnabled(true) is skipped.
            try {
                String dbKey = CryptoUtils.encrypt(shKey, dbConfig.getDescription());
                SchemaOpenHelper openHelper = new SchemaOpenHelper(mContext, dbConfig.getName(), dbConfig.getVersion(), dbConfig.getCallback());
                DatabaseHelper.getInstance().open(mContext, openHelper, dbKey, debug);
                DatabaseHelper.getInstance().setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each time the network reconnects, the tracker's onSleep is called with the stored
        // context.
        NetworkMonitor.getInstance().addListener(new NetworkChangeListener() {
            @Override
            public void onConnected() {
                EventTracker.onSleep(mContext);
            }

            @Override
            public void onDisconnected() {
            }
        });


    }

    public static String getAppId() {
        return appId;
    }
}
