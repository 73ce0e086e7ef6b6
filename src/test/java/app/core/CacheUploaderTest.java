package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheUploaderTest {

    @Test
    public void recordingsLeftAreUploadedAtStartOnWifiAndRemovedButKeptOnMobile() throws Exception {
        byte[] flac = {'f', 'L', 'a', 'C', 1, 2, 3};
        File recording = new File(StoragePaths.getInstance().getTempDir(), "cache-s1.flac");
        FileOutputStream out = new FileOutputStream(recording);
        out.write(flac);
        out.close();

        // a start on the mobile network (Robolectric's default) keeps the recording
        RuntimeEnvironment.getApplication().onCreate();
        Thread.sleep(500);
        assertTrue(recording.exists());
        String path = OssClientProvider.getInstance().getBucket() + "/cache-s1.flac";
        assertNull(uploaded(path));

        // a start on Wi-Fi sends it to the bucket and removes it from the folder
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().onCreate();
        for (int i = 0; i < 200 && recording.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(recording.exists());
        assertArrayEquals(flac, uploaded(path).body);
    }

    private static StandInServer.Received uploaded(String path) {
        for (StandInServer.Received received : TestApp.server().received("s3")) {
            if (received.path.equals(path)) {
                return received;
            }
        }
        return null;
    }
}
