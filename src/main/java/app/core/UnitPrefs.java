/*
 * Lazily created single instance that reads and writes unit progress settings: a first-sync flag
 * and a unit index in the app's SharedPreferences, plus a continue unit stored as an object
 * through AppContext.
 */
package app.core;

import android.content.SharedPreferences;

import com.liulishuo.block.cms.model.Unit;

public class UnitPrefs {

    private static UnitPrefs instance = null;

    private UnitPrefs() {
    }

    public static UnitPrefs getInstance() {
        if (null == instance) {
            instance = new UnitPrefs();
        }
        return instance;
    }

    public boolean isSyncFirst() {
        // Defaults to false when the flag was never written.
        return AppContext.getInstance().getPreferences().getBoolean("engzo.sync.first", false);
    }

    public void setSyncFirst(boolean syncFirst) {

        SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
        editor.putBoolean("engzo.sync.first", syncFirst);
        // commit writes synchronously and its boolean result is ignored here.
        editor.commit();
    }

    public void setUnitIndex(int index) {
        SharedPreferences.Editor editor = AppContext.getInstance().getPreferences().edit();
        editor.putInt("engzo.unit.index", index);
        editor.commit();
    }

    public int getUnitIndex() {
        // -1 is returned while no index has been stored.
        return AppContext.getInstance().getPreferences().getInt("engzo.unit.index", -1);
    }

    public void setContinueUnit(Unit unit) {
        AppContext.getInstance().setObject("engzo.continue.unit", unit);
    }

    public Unit getContinueUnit() {
        return AppContext.getInstance().getObject("engzo.continue.unit", Unit.class);
    }

}
