/*
 * Tests BrowserHelper's licence-key lookup and its browser-instance cache, whose static state
 * every test resets. A key comes from a provider, is rejected when blank, and is stored in a
 * system property. When the engine refuses the key, each factory throws without caching anything.
 * Open cached instances are returned, closed ones are replaced, and the windowed lookups wait on
 * the map's monitor.
 */
package com.obdavex.common.browser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

// BrowserHelper's licence lookup and factories; the JxBrowser stand-in (stubs/jxbrowser) refuses every key.
class BrowserHelperTest {

    /**
     * This runs both before and after each test, so no key, provider or cached instance leaks
     * between tests or into other test classes.
     */
    @BeforeEach
    @AfterEach
    void clear() {
        System.clearProperty(BrowserHelper.LICENSE_KEY);
        BrowserHelper.browserInstanceMap.clear();
        BrowserHelper.setLicenseKeyProvider(null);
    }

    @Test
    void resolveLicenseKeyThrowsWithoutKeyAndCachesProvidedOne() {
        assertThrows(IllegalStateException.class, BrowserHelper::resolveLicenseKey);
        // A blank key from the provider counts as no key.
        BrowserHelper.setLicenseKeyProvider(() -> " ");
        assertThrows(IllegalStateException.class, BrowserHelper::resolveLicenseKey);
        BrowserHelper.setLicenseKeyProvider(() -> "k1");
        assertEquals("k1", BrowserHelper.resolveLicenseKey());
        // The resolved key is also written to the system property, where the later factory calls
        // find it.
        assertEquals("k1", System.getProperty(BrowserHelper.LICENSE_KEY));
    }

    @Test
    void factoriesEndAtEngineRefusal() {
        // no key at all: the headless factory stops before the engine
        assertThrows(IllegalStateException.class, () -> BrowserHelper.getHeadlessBrowserInstance(null));
        // With a key, each factory gets as far as the engine, and the engine's refusal surfaces as
        // IllegalArgumentException.
        BrowserHelper.setLicenseKeyProvider(() -> "k1");
        for (Executable factory : List.<Executable>of(
                () -> BrowserHelper.getHeadlessBrowserInstance(null),
                () -> BrowserHelper.getBrowserInstance("k1"),
                () -> BrowserHelper.getBrowserInstanceFrame("k1"))) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, factory);
            assertTrue(e.getMessage().startsWith("licence key refused"), e.getMessage());
        }
        // The failed builds leave the cache empty.
        assertTrue(BrowserHelper.browserInstanceMap.isEmpty());
    }

    @Test
    void cacheReturnsOpenInstanceAndReplacesClosedOne() {
        BrowserInstance open = new BrowserInstance();
        BrowserHelper.browserInstanceMap.put("k1", open);
        // "headless:ua" is the key that getHeadlessBrowserInstance("ua") looks up.
        BrowserHelper.browserInstanceMap.put("headless:ua", new BrowserInstance().setClosed(true));
        assertSame(open, BrowserHelper.getBrowserInstance("k1"));
        assertSame(open, BrowserHelper.getBrowserInstanceFrame("k1"));
        // the closed one is dropped and a new engine asked for, with the key found in the map
        assertThrows(IllegalArgumentException.class, () -> BrowserHelper.getHeadlessBrowserInstance("ua"));
        assertFalse(BrowserHelper.browserInstanceMap.containsKey("headless:ua"));
        assertEquals("k1", System.getProperty(BrowserHelper.LICENSE_KEY));
    }

    @Test
    void windowedLookupsWaitForTheMapLock() throws Exception {
        BrowserInstance open = new BrowserInstance();
        BrowserHelper.browserInstanceMap.put("k1", open);
        for (Function<String, BrowserInstance> lookup : List.<Function<String, BrowserInstance>>of(
                BrowserHelper::getBrowserInstance, BrowserHelper::getBrowserInstanceFrame)) {
            FutureTask<BrowserInstance> task = new FutureTask<>(() -> lookup.apply("k1"));
            // the lock that the headless lookup holds while it builds an engine
            synchronized (BrowserHelper.browserInstanceMap) {
                new Thread(task).start();
                // A 300 ms timeout shows the lookup is blocked while this thread holds the
                // monitor. Once the monitor is released, the lookup must finish within 10 s with
                // the cached instance.
                assertThrows(TimeoutException.class, () -> task.get(300, TimeUnit.MILLISECONDS));
            }
            assertSame(open, task.get(10, TimeUnit.SECONDS));
        }
    }
}
