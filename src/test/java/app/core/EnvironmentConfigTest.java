/*
 * Checks EnvironmentConfig's lookup order: a system property under the config key wins over the
 * built-in value. Setting engzo.debug to "true" switches the base URL from the release key to the
 * debug key.
 */
package app.core;

import org.junit.After;
import org.junit.Test;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EnvironmentConfigTest {

    /**
     * JUnit builds a new instance per test, so this copy is taken before each test and put back
     * afterwards, keeping the properties set here out of other tests.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private final EnvironmentConfig env = EnvironmentConfig.getInstance();

    @After
    public void restore() {
        System.setProperties(saved);
    }

    @Test
    public void decodedValuesServeUnlessASystemPropertyOfTheSameKeyIsSetAndDebugPicksItsOwn() {
        System.clearProperty("engzo.base.url.release");
        System.clearProperty("engzo.ums.error.url");
        assertFalse(env.isDebug());
        assertEquals("babel-zh", env.getAppName());
        assertEquals("v1.db", env.getDatabaseName());
        assertEquals("apineo.llsapp.com/api/v7", env.getBaseUrl());
        assertTrue(env.getUmsErrorUrl().endsWith("/collect_error.html"));

        System.setProperty("engzo.base.url.release", "http://127.0.0.1:1/api");
        System.setProperty("engzo.ums.error.url", "http://127.0.0.1:1/ums/collect_error");
        assertEquals("http://127.0.0.1:1/api", env.getBaseUrl());
        assertEquals("http://127.0.0.1:1/ums/collect_error", env.getUmsErrorUrl());

        // Clearing the debug key first lets the built-in staging URL show rather than any value
        // set elsewhere.
        System.clearProperty("engzo.base.url.debug");
        System.setProperty("engzo.debug", "true");
        assertTrue(env.isDebug());
        assertEquals("staging-neo.llsapp.com/api/v7", env.getBaseUrl());
    }
}
