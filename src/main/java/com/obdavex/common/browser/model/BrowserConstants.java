/*
 * Shared constants for browser tasks: a default browser key, plus regex strings for spotting
 * media-stream URLs, URLs to skip, live-stream URLs and playlist bodies. Interface fields are
 * implicitly public static final.
 */
package com.obdavex.common.browser.model;

public interface BrowserConstants {

    String DEFAULT_BROWSER = "default";

    /**
     * Each alternative is one marker: a file extension, a mime_type query value, a path fragment
     * or the HLS end tag. The escaped dots keep, for example, "xmp4" from matching.
     */
    String videoUrlPattern = "(\\.m3u8)" +
            "|(\\.mp4)" +
            "|(mime_type=video_mp4)" +
            "|(mime_type=audio_mp4)" +
            "|(\\.m4s)" +
            "|(\\.m4a)" +
            "|(\\.mpd)" +
            "|(\\.mp3)" +
            "|(\\.aac)" +
            "|(proxyhttp)" +
            "|(getHttpVideoInfo)" +
            "|(#EXT-X-ENDLIST)" +
            "|(remote_control.php)" +
            "|(videoplayback)" +
            "|(\\/dash)";

    // URLs matching this are skipped even if they match videoUrlPattern
    String videoUrlPassPattern = "(\\.jpg)" +
            "|(\\.gif)" +
            "|(\\.png)" +
            "|(\\.tif)" +
            "|(\\.svg)" +
            "|(\\.js(?!on))" +
            "|(\\.css)" +
            "|(\\.webp)" +
            "|(\\.m4s)" +
            "|(\\.ts)" +
            "|(\\d+_\\d{3}p\\.m3u8)" +
            "|(api\\/models\\?)" +
            "|(\\/\\d+_\\d{3}p_.*_\\d+\\.mp4)" +
            "|(\\/\\d+_\\d{3}p_init_\\w+\\.mp4)" +
            "|(\\/library\\/\\d+\\/\\w+\\.mp4)" +
            "|(\\/upload\\/.*\\.mp4)" +
            "|(preview.mp4)" +
            "|(empty\\d*\\.mp4)";

    String liveVideoUrlPattern = "(\\.m3u8)|(\\.flv)|(\\.rtmp)";

    /**
     * The second alternative is the end tag spelled backwards, so a body stored in reverse also
     * matches.
     */
    String bodyPattern = "(#EXT\\-X\\-ENDLIST)"
            + "|(TSILDNE\\-X\\-TXE#)";

}
