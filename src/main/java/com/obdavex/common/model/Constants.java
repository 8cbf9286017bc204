/*
 * Shared string keys, markers and patterns, held as implicit public static final fields of an
 * interface. The exception classes build messages from NEED_STOP_RUNNING, and the two format
 * strings use ${...} placeholders, some with a date pattern after the colon.
 */
package com.obdavex.common.model;

import java.util.regex.Pattern;

public interface Constants {

    String CHARSET = "charset";

    String NOT_SUPPORT_REGION = "not made this video available in your country";

    /**
     * Regex form of the region message that tolerates any text between the words, unlike the exact
     * NOT_SUPPORT_REGION string.
     */
    Pattern NOT_SUPPORT_REGION_PATTERN = Pattern.compile("not.*video.*available in your country");

    String FORMALA_VIDEO = "未知";

    String YOUKU_CCODE = "ccode";

    String RESOURCE_DIR = "resource.dir";

    /**
     * 是否支持 B 站番剧
     */
    String BILI_BANGUMI_SUPPORT = "video.support.bilibilibangumi";

    String PROXY = "proxy";

    String PROXY_ADDRESS = "proxyAddress";

    String PROXY_PORT = "proxyPort";

    String PROXY_TYPE = "proxyType";

    String PROXY_USERNAME = "proxyUsername";

    String PROXY_PASSWORD = "proxyPassword";

    String SEGMENT_SECOND = "segmentSecond";

    String SEGMENT_NAME_PATTERN = "segmentNamePattern";

    /**
     * One capture group matching one or more digits.
     */
    String INC_PATTERN = "(\\d+)";

    String DOUYIN_ABOGUS_SIGN = "douyinABogusSign";

    String NEED_STOP_RUNNING = "need_stop_running";

    String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    String IV = "IV_PLACEHOLDER";

    String PLAYBACK_TYPE = "playback";

    /**
     * Evaluates to "?playback", built at compile time from PLAYBACK_TYPE.
     */
    String PLAYBACK_TYPE_APPEND = "?" + PLAYBACK_TYPE;

    String SHORT_VIDEO = "&append=shortvideo";

    String FIRST_TEACH_URL = "https://www.downloader.example/tutorial/1897639175791411201";

    String FILE_PATH_FORMAT = "${视频平台}-${日期:yyyy年MM月dd日}";

    String FILE_NAME_FORMAT = "${标题}_${日期:yyyyMMddHHmm}";

    String NONE = "none";

    String NONEURL = "https://none";
}
