/*
 * Holds the settings for one download: directories, concurrency, rate limit, timeouts, retries,
 * headers, a thread pool and tool preferences. Lombok generates the accessors with chained
 * setters, and the hand-written methods keep that style. The header map is created on first use,
 * so addHeader needs no setup.
 */
package com.obdavex.common.model;

import cn.hutool.core.util.ObjectUtil;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serial;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 下载配置
 */
@Data
@Accessors(chain = true)
public class DownloadConfig implements Serializable, Cloneable {
    /**
     * The fixed version id matters because clone copies the object through Java serialization.
     */
    @Serial
    private static final long serialVersionUID = 2808705524065462018L;

    /**
     * 临时目录
     */
    private String tempDir;

    /**
     * 保存目录
     */
    private String destDir;

    /**
     * 下载并发数
     */
    private Integer downloadConcurrent;

    /**
     * 下载名称
     */
    private String downloadName;

    /**
     * 下载分组
     */
    private String groupName;

    /**
     * 下载限速
     */
    private Integer rateLimit;

    /**
     * 链接超时时间  默认10秒
     */
    private int connectTimeout = 10 * 1000;

    /**
     * 下载超时时间  默认10秒
     */
    private int readTimeout = 10 * 1000;

    /**
     * 失败重试次数 默认3次
     */
    private Integer retryTime = 3;

    /**
     * header 信息
     */
    private Map<String, String> headers;

    /**
     * 线程池
     */
    private transient ExecutorService executorService;

    /**
     * 不清理文件
     */
    private boolean noClean;

    /**
     * 重定向累加header
     */
    private boolean redirectAddHeader = true;

    /**
     * M3U8优先使用NM3U8DL
     */
    private boolean m3u8UseNM3u8DL;

    /**
     * YouTube等视频站优先使用yt-dlp
     */
    private boolean youtubePreferUseYtDlp;

    /**
     * yt-dlp cookie文件路径
     */
    private String ytDlpCookiePath;

    public Map<String, String> getHeaders() {
        // getHeaders never returns null, so setHeaders(null) becomes a fresh empty map on the next
        // read.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        return this.headers;
    }

    public DownloadConfig setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public void addHeader(String key, String value) {
        getHeaders().put(key, value);
    }

    public DownloadConfig setDownloadName(String downloadName) {
        this.downloadName = downloadName;
        return this;
    }

    @Override
    public DownloadConfig clone() {
        // The copy goes through serialization, so the clone gets its own headers map, and the
        // transient executorService comes back null.
        return ObjectUtil.cloneByStream(this);
    }

}
