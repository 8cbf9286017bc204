package com.obdavex.common.browser;

/**
 * 浏览器引擎类型。
 *
 * <p>这个枚举既负责把业务侧传入的配置值解析为稳定的引擎标识，
 * 也负责把该标识进一步落到 Playwright 具体启动参数上。</p>
 *
 * <p>这里同时维护了两份值：</p>
 * <ul>
 *     <li>{@code configValue}
 *     用于对外配置、请求体和持久化标识，保证业务侧语义稳定，不直接暴露 Playwright 内部细节。</li>
 *     <li>{@code playwrightChannel}
 *     用于真正创建 Playwright {@code BrowserType} 或 {@code BrowserChannel} 时映射内置浏览器通道。</li>
 * </ul>
 *
 * <p>因此两者虽然都表示“浏览器”，但职责不同、不能复用为同一个字段。</p>
 */
public enum BrowserEngineType {

    /**
     * Config values are matched in lower case by fromConfigValue, so new constants need a
     * lower-case config value.
     */
    CHROME("chrome", "chrome"),
    /**
     * The config value and the channel differ here ("edge" against "msedge"), which is why the two
     * fields are kept apart.
     */
    EDGE("edge", "msedge"),
    /**
     * A null channel means getPlaywrightChannel() returns null for FIREFOX; check isFirefox()
     * first.
     */
    FIREFOX("firefox", null);

    /**
     * 业务配置值。
     */
    private final String configValue;

    /**
     * Playwright 使用的内置浏览器通道名。
     *
     * <p>Firefox 不属于 Playwright 内置 channel，因此这里固定为 {@code null}。</p>
     */
    private final String playwrightChannel;

    BrowserEngineType(String configValue, String playwrightChannel) {
        this.configValue = configValue;
        this.playwrightChannel = playwrightChannel;
    }

    /**
     * 当前是否为 Firefox 引擎。
     *
     * @return true 表示使用 Playwright Firefox 启动方式
     */
    public boolean isFirefox() {
        return this == FIREFOX;
    }

    /**
     * 获取当前引擎对应的存储分组键。
     *
     * @return 引擎分组键
     */
    public String getStorageKey() {
        // The storage key is the config value, so renaming a config value changes the stored
        // grouping.
        return configValue;
    }

    /**
     * 按配置值解析浏览器引擎。
     *
     * <p>该方法识别 {@code chrome / edge / firefox} 三种配置值，空值或无法识别时回退为 {@link #CHROME}。</p>
     *
     * @param value 配置值
     * @return 解析后的引擎类型
     */
    public static BrowserEngineType fromConfigValue(String value) {
        if (value == null || value.isBlank()) {
            return CHROME;
        }
        // Input is trimmed and lower-cased, so " Edge " gives EDGE; unknown values such as
        // "safari" fall back to CHROME and never throw.
        String normalizedValue = value.trim().toLowerCase();
        for (BrowserEngineType type : values()) {
            if (type.configValue.equals(normalizedValue)) {
                return type;
            }
        }
        return CHROME;
    }

    /**
     * 获取业务配置值。
     *
     * @return 引擎配置值
     */
    public String getConfigValue() {
        return configValue;
    }

    /**
     * 获取 Playwright 使用的内置通道值。
     *
     * @return Playwright channel；Firefox 为 {@code null}
     */
    public String getPlaywrightChannel() {
        return playwrightChannel;
    }

}
