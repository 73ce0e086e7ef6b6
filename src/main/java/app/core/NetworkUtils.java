/*
 * Tells whether the app's own process is currently in the foreground, using the system's list of
 * running processes.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class NetworkUtils {

    /**
     * Whether one of the app's activities is in front.
     */
    public static boolean isActivityVisible(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // The system can return no list, and that counts as not visible.
        if (infos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // A process counts only when its name equals the package name exactly and its
            // importance is IMPORTANCE_FOREGROUND.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
