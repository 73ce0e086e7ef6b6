package app.core;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 reads the Android version through the system class loader, whose android.os.Build cannot
 * start off a device (its natives are bound in Robolectric's sandbox only), and fails with an Error
 * that its own catch misses: then no scheduler or observeOn works. robolectric.properties has rx's
 * PlatformDependent instrumented and answered from the sandbox's Build, as on a device.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // The SDK_INT of the sandbox's Build: the API level the test runs under.
        return Build.VERSION.SDK_INT;
    }
}
