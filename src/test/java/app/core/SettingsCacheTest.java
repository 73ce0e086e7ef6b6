package app.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

    @Test
    public void valueIsKeptAcrossAReloadFromTheDatabase() throws Exception {
        SettingsCache.getInstance().putValue("bucketname_attach", "first");
        SettingsCache.getInstance().putValue("bucketname_attach", "attach");

        // a new process: the cache is read again from the database
        Field instance = SettingsCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        assertEquals("attach", SettingsCache.getInstance().getValue("bucketname_attach"));
        assertEquals("", SettingsCache.getInstance().getValue("bucketdomain_attach"));
        assertEquals(1, SettingsCache.getInstance().loadSettings().size());
    }
}
