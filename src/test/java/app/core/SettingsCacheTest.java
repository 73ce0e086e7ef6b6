/*
 * Checks that a SettingsCache value survives a reload from the database after the singleton is
 * dropped. It also checks that a missing key reads as an empty string and that two puts on one key
 * add only one row.
 */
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
        // The row count is taken first, so the final check does not depend on rows the app already
        // stored.
        int rows = SettingsCache.getInstance().loadSettings().size();
        SettingsCache.getInstance().putValue("some_key", "first");
        // The second put on the same key replaces the value rather than adding a row.
        SettingsCache.getInstance().putValue("some_key", "attach");

        // a new process: the cache is read again from the database
        Field instance = SettingsCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new cache, which has to
        // read its values back from the database.
        instance.set(null, null);

        assertEquals("attach", SettingsCache.getInstance().getValue("some_key"));
        assertEquals("", SettingsCache.getInstance().getValue("other_key"));
        // Two puts on one key leave exactly one new row.
        assertEquals(rows + 1, SettingsCache.getInstance().loadSettings().size());
    }
}
