/*
 * Stores objects as JSON strings in the app's private shared preferences through one shared Gson;
 * getObject gives null for a key never set.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's preferences; objects are kept there as JSON.
 */
public class AppContext {

    private static AppContext instance;

    private final Gson gson = new Gson();

    private AppContext() {
    }

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        // Looked up again on each call, so it needs the context AppInitializer holds before any
        // read or write.
        return AppInitializer.getContext().getSharedPreferences("engzo", Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object object) {
        // commit writes synchronously, so the value is stored when this returns.
        getPreferences().edit().putString(key, gson.toJson(object)).commit();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = getPreferences().getString(key, null);
        return json == null ? null : gson.fromJson(json, clazz);
    }
}
