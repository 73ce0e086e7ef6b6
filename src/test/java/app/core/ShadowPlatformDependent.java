package app.core;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 learns the API level from android.os.Build$VERSION loaded through the system class loader. Under Robolectric
 * that copy of the class cannot initialise (its natives live in the sandbox), so RxJava's schedulers, observeOn and
 * flatMap would fail to load. The level comes from the sandbox's Build instead, as on a device.
 * robolectric.properties instruments rx.internal.util and names this shadow.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
