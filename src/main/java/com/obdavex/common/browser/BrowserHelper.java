/*
 * Creates and caches JxBrowser engines, each with one browser, keyed either by license key or, for
 * off-screen engines, by "headless:" plus the user agent. Every lookup holds the lock on
 * browserInstanceMap and drops an entry whose instance reports closed. It then builds a
 * replacement through one of three private factories. The factories differ in rendering mode,
 * user-data directory and whether a Swing window is shown, and each opens or reuses a named
 * profile and wraps browser and engine in a BrowserInstance. Headless engines get their license
 * key from a system property, a cached map key or an injected supplier, tried in that order.
 */
package com.obdavex.common.browser;

import cn.hutool.core.util.StrUtil;

import com.obdavex.common.utils.UserAgentUtil;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.ProprietaryFeature;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.profile.Profile;
import com.teamdev.jxbrowser.profile.Profiles;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for initializing and holding Browser instances for the application.
 */
public class BrowserHelper {

    /**
     * Shared by all lookups and also scanned by resolveLicenseKey; every read and write in this
     * class happens inside synchronized (browserInstanceMap), and code elsewhere that touches this
     * public map is only kept in step with them if it locks the same object.
     */
    public static Map<String, BrowserInstance> browserInstanceMap = new HashMap<>();

    /**
     * These are system property names, not values; LICENSE_KEY is where cacheLicenseKey stores a
     * resolved key and where the factories look when handed a null key.
     */
    public static String LICENSE_KEY = "jxbrowser.license.innerkey";
    public static String USER_AGENT  = "jxbrowser.useragent";
    /**
     * Volatile so a supplier set on one thread is seen by resolveLicenseKey on another.
     */
    private static volatile Supplier<String> licenseKeyProvider;

    public static void setLicenseKeyProvider(Supplier<String> provider) {
        licenseKeyProvider = provider;
    }

    public static void cacheLicenseKey(String licenseKey) {
        // Null or blank keys are ignored, so a cached key is never overwritten with an empty one.
        if (StrUtil.isNotBlank(licenseKey)) {
            System.setProperty(LICENSE_KEY, licenseKey);
        }
    }

    /**
     * Each source that yields a key also caches it into the system property, so later calls return
     * at the first check. The sources are the property, then the first non-blank cache-map key in
     * HashMap iteration order, then the supplier. If all three give nothing, it throws
     * IllegalStateException.
     */
    public static String resolveLicenseKey() {
        String licenseKey = System.getProperty(LICENSE_KEY);
        if (StrUtil.isNotBlank(licenseKey)) {
            return licenseKey;
        } else {
            // getHeadlessBrowserInstance calls this while already holding this lock, which Java's
            // reentrant monitors allow.
            synchronized (browserInstanceMap) {
                for (String key : browserInstanceMap.keySet()) {
                    if (StrUtil.isNotBlank(key)) {
                        cacheLicenseKey(key);
                        return key;
                    }
                }
            }
            // Read once into a local so the null check and the call below see the same supplier
            // even if it is replaced concurrently.
            Supplier<String> provider = licenseKeyProvider;
            if (provider != null) {
                licenseKey = provider.get();
                if (StrUtil.isNotBlank(licenseKey)) {
                    cacheLicenseKey(licenseKey);
                    return licenseKey;
                }
            }
        }
        throw new IllegalStateException("jxbrowser license key not available");
    }

    /**
     * 获取浏览器实例
     */
    public static BrowserInstance getBrowserInstance(String licenseKey) {
        // The same lock as the headless lookup, so no lookup sees the map half changed or builds a
        // second engine for one key.
        synchronized (browserInstanceMap) {
            BrowserInstance browserInstance = browserInstanceMap.get(licenseKey);
            // Removing a closed instance first makes computeIfAbsent below treat the key as absent
            // and build a new engine; an open one is returned unchanged.
            if (browserInstance == null || browserInstance.isClosed()) {
                browserInstanceMap.remove(licenseKey);
            }
            // The factory runs inside the lock, so a slow engine start blocks every other lookup
            // until it finishes.
            return browserInstanceMap.computeIfAbsent(licenseKey, BrowserHelper::createBrowserInstance);
        }
    }

    public static BrowserInstance getHeadlessBrowserInstance(String userAgent) {
        // The agent is part of the cache key: two different agents give two entries and two
        // engines, while null and "" both map to the Android Pixel agent and share one.
        String normalizedUa = StrUtil.isBlank(userAgent) ? UserAgentUtil.androidPixelUserAgent : userAgent;
        String cacheKey = "headless:" + normalizedUa;
        synchronized (browserInstanceMap) {
            BrowserInstance browserInstance = browserInstanceMap.get(cacheKey);
            if (browserInstance == null || browserInstance.isClosed()) {
                browserInstanceMap.remove(cacheKey);
                // The license key is resolved only when an engine must be built; if resolution
                // throws, nothing is put in the map.
                browserInstance = createHeadlessBrowserInstance(resolveLicenseKey(), normalizedUa);
                browserInstanceMap.put(cacheKey, browserInstance);
            }
            return browserInstance;
        }
    }

    /**
     * Uses the same keys as getBrowserInstance, so for a given license key whichever instance is
     * cached and still open is what both methods return.
     */
    public static BrowserInstance getBrowserInstanceFrame(String licenseKey) {
        synchronized (browserInstanceMap) {
            BrowserInstance browserInstance = browserInstanceMap.get(licenseKey);
            if (browserInstance == null || browserInstance.isClosed()) {
                browserInstanceMap.remove(licenseKey);
            }
            return browserInstanceMap.computeIfAbsent(licenseKey, BrowserHelper::createBrowserInstanceFrame);
        }
    }
    /**
     * Default-agent overload, used as the computeIfAbsent mapping function.
     */
    private static BrowserInstance createBrowserInstance(String licenseKey) {
        return createBrowserInstance(licenseKey, UserAgentUtil.edgeUserAgent);
    }

    private static BrowserInstance createBrowserInstance(String licenseKey, String userAgent) {
        // 优先使用传入的许可证密钥
        if (licenseKey == null) {
            licenseKey = System.getProperty(LICENSE_KEY);
        }
        if (userAgent == null) {
            userAgent = UserAgentUtil.edgeUserAgent;
        }

        // 构建用户数据目录路径
        String userDirFilePath = System.getProperty("user.home") + File.separator + ".kedou" + File.separator+"browser";

        // 初始化引擎配置
        Engine engine = Engine.newInstance(
                EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
                        .enableProprietaryFeature(ProprietaryFeature.WIDEVINE)
                        .enableProprietaryFeature(ProprietaryFeature.AAC)
                        .enableProprietaryFeature(ProprietaryFeature.H_264)
                        .userDataDir(Paths.get(userDirFilePath))
                        .userAgent(userAgent)
                        .licenseKey(licenseKey)
                        .build()
        );
        // Looking the profile up by name first lets an engine reopening an existing data directory
        // reuse the profile stored there instead of calling newProfile again.
        String name = "client";
        Profiles profiles =  engine.profiles();
        List<Profile> profileList = profiles.list().stream().filter(profile -> profile.name().equals(name)).toList();
        Profile profile;
        if (profileList.isEmpty()) {
            profile = profiles.newProfile(name);
        } else {
            profile = profileList.get(0);
        }

        Browser browser = profile.newBrowser();
        BrowserInstance browserInstance = new BrowserInstance();
        browserInstance.setBrowser(browser);
        browserInstance.setEngine(engine);
        browserInstance.setName(name);
        return browserInstance;
    }

    private static BrowserInstance createHeadlessBrowserInstance(String licenseKey, String userAgent) {
        // Suffixing the directory with the agent's hashCode in hex keeps agents with different
        // hash codes in separate directories, one per cached headless engine.
        String userDirFilePath = System.getProperty("user.home") + File.separator + ".kedou" + File.separator
                + "browser-headless-" + Integer.toHexString(userAgent.hashCode());

        // OFF_SCREEN rendering lets this engine run with no window or BrowserView attached.
        Engine engine = Engine.newInstance(
                EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
                        .enableProprietaryFeature(ProprietaryFeature.WIDEVINE)
                        .enableProprietaryFeature(ProprietaryFeature.AAC)
                        .enableProprietaryFeature(ProprietaryFeature.H_264)
                        .userDataDir(Paths.get(userDirFilePath))
                        .userAgent(userAgent)
                        .licenseKey(licenseKey)
                        .build()
        );
        String name = "headless";
        Profiles profiles = engine.profiles();
        List<Profile> profileList = profiles.list().stream().filter(profile -> profile.name().equals(name)).toList();
        Profile profile;
        if (profileList.isEmpty()) {
            profile = profiles.newProfile(name);
        } else {
            profile = profileList.get(0);
        }
        Browser browser = profile.newBrowser();
        BrowserInstance browserInstance = new BrowserInstance();
        browserInstance.setBrowser(browser);
        browserInstance.setEngine(engine);
        browserInstance.setName(name);
        return browserInstance;
    }
    private static BrowserInstance createBrowserInstanceFrame(String licenseKey) {

        String name = "client";

        // 优先使用传入的许可证密钥
        if (licenseKey == null) {
            licenseKey = System.getProperty(LICENSE_KEY);
        }
        // The Edge agent is fixed here; unlike the other factories there is no parameter to change
        // it.
        String userAgent = UserAgentUtil.edgeUserAgent;
        // 构建用户数据目录路径
        // Under user.home like the other factories, in a folder of its own, since two engines
        // cannot share one data dir.
        String dataDir = System.getProperty("user.home") + File.separator + ".kedou" + File.separator + "chrome" + File.separator + name;

        // 初始化引擎配置
        Engine engine = Engine.newInstance(
                EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
                        .enableProprietaryFeature(ProprietaryFeature.WIDEVINE)
                        .enableProprietaryFeature(ProprietaryFeature.AAC)
                        .enableProprietaryFeature(ProprietaryFeature.H_264)
                        .userDataDir(Paths.get(dataDir))
                        .userAgent(userAgent)
                        .licenseKey(licenseKey)
                        .build()
        );

        Profiles profiles =  engine.profiles();
        List<Profile> profileList = profiles.list().stream().filter(profile -> profile.name().equals(name)).toList();
        Profile profile;
        if (profileList.isEmpty()) {
            profile = profiles.newProfile(name);
        } else {
            profile = profileList.get(0);
        }

        Browser browser = profile.newBrowser();

        // The window is built later on the Swing event thread, so this method returns the instance
        // before the frame exists.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(name);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Closing the window closes the whole engine and its browsers; the cached
                    // entry stays in the map until a later lookup for its key checks it.
                    engine.close();
                }
            });
            BrowserView browserView = BrowserView.newInstance(browser);
            frame.add(browserView);
            frame.setSize(1280, 800);
            // Passing null centres the 1280x800 window on screen.
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });

        BrowserInstance browserInstance = new BrowserInstance();
        browserInstance.setBrowser(browser);
        browserInstance.setEngine(engine);
        browserInstance.setName(name);
        return browserInstance;
    }
}
