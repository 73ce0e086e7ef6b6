package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the support library's MultiDex, which Maven Central does not serve: off a device all
 * classes are on the class path already, so there are no secondary dex files to install.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
