/*
 * Parses HLS playlist text line by line into model objects and builds small playlists back.
 * parseM3u8File walks a media playlist, carrying the latest key and map tags forward onto each
 * segment, while the master parsers pair each stream-info tag with the URI line after it. Relative
 * URIs are resolved by buildFullUrl against the base URL from extractBaseUrl and the host from
 * DownloadUtil.extractHost, both taken from the playlist's own URL, and attribute lists are split
 * by extInfoToMap. The remaining helpers test content types, byte-range markers and resolution
 * sizes, and packageM3u8Content writes a fixed-duration playlist from a URL list.
 */
package com.obdavex.common.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.model.M3u8File;
import com.obdavex.common.model.M3u8Info;
import com.obdavex.common.model.M3u8MasterItem;
import com.obdavex.common.model.M3u8XKey;
import com.obdavex.common.model.M3u8XMap;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;
import com.obdavex.common.net.NetService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M3u8Util {

    static Logger logger = LoggerFactory.getLogger(M3u8Util.class);

    /**
     * 提取m3u8文件里面的扩展信息
     */
    public static String extractExtLineData(String extInfo) {
        extInfo = StrUtil.trim(extInfo);
        // Keeps only what follows the first colon, so a line with no colon comes back whole after
        // trimming; one trailing comma is then dropped, so "#EXTINF:10.5," gives "10.5".
        extInfo = extInfo.substring(extInfo.indexOf(":") + 1);
        if (extInfo.endsWith(",")) {
            extInfo = extInfo.substring(0, extInfo.length() - 1);
        }
        return extInfo;
    }

    /**
     * 提取duration
     */
    public static Duration extractPartLen(String extInfo) {
        // A malformed duration becomes Duration.ZERO, so one bad line does not abort the whole
        // playlist. A title after the comma ("#EXTINF:10,Intro") is not part of the duration.
        try {
            extInfo = StrUtil.subBefore(extractExtLineData(extInfo), ",", false);
            return DurationUtil.parseDuration(extInfo);
        } catch (Exception e) {
            return Duration.ZERO;
        }
    }

    public static M3u8File parseM3u8File(String content) {
        // The empty master URL becomes a null base URL in the two-argument form, so relative paths
        // without a leading slash are kept exactly as written.
        return parseM3u8File("",content);
    }

    public static M3u8File parseM3u8File(String masterUrl, String content) {
        if (StrUtil.isBlank(content)) {
            throw new IllegalArgumentException("m3u8 content can not be empty");
        }

        // Base URL and host are worked out once and reused for key, map and segment URIs.
        String baseUrl = extractBaseUrl(StrUtil.emptyToNull(masterUrl));
        String hostUrl = DownloadUtil.extractHost(masterUrl);

        M3u8File m3u8File = new M3u8File();

        List<M3u8Info> m3u8InfoList = new ArrayList<>();
        m3u8File.setExtInfoList(m3u8InfoList);

        // Splitting on \r?\n accepts both Unix and Windows line endings.
        String[] lineArr = content.split("\r?\n");
        // extInfo is true from an #EXTINF tag until the first untagged line after it, which
        // becomes that segment's URL; unrecognised tag lines in between leave it set.
        boolean extInfo = false;
        M3u8Info m3u8Info = null;

        // xKey and xMap hold the most recent key and map tags; every later segment receives these
        // same instances until a new tag replaces them.
        M3u8XKey xKey = null;
        M3u8XMap xMap = null;
        // Segment numbers start at 0 and rise by one per #EXTINF, in playlist order.
        int index = 0;

        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }
            if (line.startsWith("#EXTM3U")) {
                logger.debug("m3u8 content parse start");
            } else if (line.startsWith("#EXT-X-TARGETDURATION")) { // 每个.ts文件的最大分段时长，单位为s
                // The target duration goes through the same parser as segment lengths.
                Duration duration = extractPartLen(line);
                m3u8File.setDuration(duration);
            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE")) { // 值为vod（点播）或event（直播）
                m3u8File.setPlayListType(extractExtLineData(line));
            } else if (line.startsWith("#EXT-X-VERSION")) { // EXT-X-VERSION:<n> n为协议版本号
                m3u8File.setVersion(extractExtLineData(line));
            } else if (line.startsWith("#EXT-X-INDEPENDENT-SEGMENTS")) { // #EXT-X-INDEPENDENT-SEGMENTS表示每个片段都可以在运行时实现分辨，适用于ts类型的片段，不适用于fMP4的片段
                m3u8File.setIndependentSegments(true);
            } else if (line.startsWith("#EXT-X-KEY")) { // 分段文件的加密信息
                Map<String, String> param = extInfoToMap(extractExtLineData(line));
                // A key whose URI starts with skd is skipped without touching xKey, so the
                // following segments keep whatever key was in effect before it.
                if (param.get("URI") != null && param.get("URI").startsWith("skd")) {
                    continue;
                }
                // The meathod key is only consulted when METHOD is missing.
                String method = param.get("METHOD");
                if (method == null) {
                    method = param.get("meathod");
                }
                // METHOD=NONE clears the key so the following segments carry none; any other
                // value, including a missing method, starts a new key object.
                if (method != null && method.equals("NONE")) {
                    xKey = null;
                } else {
                    xKey = new M3u8XKey();
                    // The key URI is resolved like a segment URL, and KEYFORMATVERSIONS is stored
                    // as the key format version.
                    xKey.setUri(buildFullUrl(baseUrl, hostUrl, param.get("URI"))).setMethod(method).setIv(param.get("IV")).setKeyId(param.get("KEYID")).setKeyFormat(param.get("KEYFORMAT")).setKeyFormatVersion(param.get("KEYFORMATVERSIONS"));
                }
            } else if (line.startsWith("#EXT-X-MAP")) { // 使用MP4片段时，表明每个片段的头部
                Map<String, String> param = extInfoToMap(extractExtLineData(line));
                // The previous map is kept only to number the new one, so maps get 0, 1, 2 in the
                // order they appear.
                M3u8XMap old = xMap;
                xMap = new M3u8XMap();
                xMap.setUri(buildFullUrl(baseUrl, hostUrl, param.get("URI"))).setByteRange(param.get("BYTERANGE")).setIndex(getNextXMapIndex(old));
            } else if (line.startsWith("#EXTINF")) { // 分段文件信息
                // The segment joins the list at once, so one that never gets a URL line still
                // appears in the result with no URL set.
                m3u8Info = new M3u8Info();
                m3u8InfoList.add(m3u8Info);
                m3u8Info.setIndex(index++);
                m3u8Info.setDuration(extractPartLen(line));
                // Key and map are the ones last seen above this #EXTINF; a key or map tag placed
                // between #EXTINF and its URL line only affects later segments.
                m3u8Info.setXKey(xKey);
                m3u8Info.setXMap(xMap);
                extInfo = true;
            } else if (extInfo && !line.startsWith("#")) { // 上一行是分段信息，这一行是url地址
                m3u8Info.setUrl(buildFullUrl(baseUrl, hostUrl, line));
                extInfo = false;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
               m3u8File.setHasEnd(true);
               logger.debug("m3u8 content parse end");
            }

        }
        return m3u8File;
    }

    /**
     * 解析master m3u8文件内容
     */
    public static List<M3u8MasterItem> parserMasterM3u8Content2(String masterUrl, String content) {
        // Unlike parserMasterM3u8Content, every rendition with a URI becomes an item whatever its
        // TYPE, and each variant becomes its own item, so repeated URLs are kept.
        String[] lineArr = content.split("\r?\n");
        String baseUrl = extractBaseUrl(masterUrl);
        String hostUrl = DownloadUtil.extractHost(masterUrl);
        boolean extInfo = false;
        List<M3u8MasterItem> m3u8MasterItems = new ArrayList<>();
        Map<String, String> paramMap = null; // 上一个标记的数据
        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }
            if (line.startsWith("#EXTM3U")) {
                logger.debug("master m3u8 content parse start");
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                // The attributes stay in paramMap so the URL line that follows can read them.
                String info = extractExtLineData(line);
                paramMap = extInfoToMap(info);
                extInfo = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String info = extractExtLineData(line);
                paramMap = extInfoToMap(info);
                String url = paramMap.get("URI");
                String type = paramMap.get("TYPE");
                String groupId = paramMap.get("GROUP-ID");
                String language = paramMap.get("LANGUAGE");
                String name = paramMap.get("NAME");
                if (url != null) {
                    String videoUrl = buildFullUrl(baseUrl, hostUrl, url);
                    paramMap.put("URI", videoUrl);
                    M3u8MasterItem m3u8MasterItem = new M3u8MasterItem();
                    m3u8MasterItem.setType(type).setGroupId(groupId).setLanguage(language).setName(name).setUrl(videoUrl);
                    m3u8MasterItems.add(m3u8MasterItem);
                }
            } else if (extInfo) {
                String videoUrl = buildFullUrl(baseUrl, hostUrl, line);
                String codecs = paramMap.get("CODECS");
                String resolution = paramMap.get("RESOLUTION");
                // TYPE comes from the stream-info attributes and is null when that tag has none.
                String type = paramMap.get("TYPE");
                M3u8MasterItem m3u8MasterItem = new M3u8MasterItem();
                m3u8MasterItem.setType(type).setResolution(resolution).setCodecs(codecs).setUrl(videoUrl);

                m3u8MasterItems.add(m3u8MasterItem);
                extInfo = false;
            }
        }
        logger.debug("master m3u8 content parse end");

        return m3u8MasterItems;
    }

    /**
     * 构建完整的url
     *
     * @param baseUrl 基础路径
     * @param hostUrl 主机路径
     * @param url     原始路径
     * @return 转换后的路径
     */
    public static String buildFullUrl(String baseUrl, String hostUrl, String url) {
        if (url.startsWith("http")) {
            return url;
        } else if (url.startsWith("//")) {
            return DownloadUtil.addProtocol(url);
        } else if (url.startsWith("/")) {
            if (hostUrl == null) {
                return url;
            }
            return DownloadUtil.buildAbsoluteUrl(hostUrl, url);
        }
        // Without a base URL, as when parsing with no master URL, relative names are returned as
        // written.
        if (baseUrl == null) {
            return url;
        }
        return baseUrl + "/" + url;
    }

    private static int getNextXMapIndex(M3u8XMap m3u8XMap) {
        if (m3u8XMap == null) {
            return 0;
        }
        return m3u8XMap.getIndex() + 1;
    }

    /**
     * Builds a fresh VideoInfo and fills it through the overload below, which creates the item
     * list when it is missing.
     */
    public static VideoInfo parserMasterM3u8ContentToVideoInfo(String masterUrl, String content) {
        VideoInfo videoInfo = new VideoInfo();
        parserMasterM3u8Content(videoInfo, masterUrl, content);
        return videoInfo;
    }

    /**
     * 解析master m3u8文件内容
     */
    public static Map<String, Map<String, String>> parserMasterM3u8Content(String masterUrl, String content) {
        // Variants are keyed by absolute URL in playlist order, and a repeated URL keeps its last
        // attributes. Only an EXT-X-MEDIA of TYPE=AUDIO with a URI is stored, under the one key
        // "audio", so the last such line replaces earlier ones.
        String[] lineArr = content.split("\r?\n");
        String baseUrl = extractBaseUrl(masterUrl);
        String hostUrl = DownloadUtil.extractHost(masterUrl);
        boolean extInfo = false;
        Map<String, Map<String, String>> mapMap = new LinkedHashMap<>();
        Map<String, String> paramMap = null; // 上一个标记的数据
        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }
            if (line.startsWith("#EXTM3U")) {
                logger.debug("master m3u8 content parse start");
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                String info = extractExtLineData(line);
                paramMap = extInfoToMap(info);
                extInfo = true;
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String info = extractExtLineData(line);
                paramMap = extInfoToMap(info);
                String url = paramMap.get("URI");
                if (url != null && "AUDIO".equals(paramMap.get("TYPE"))) {
                    String videoUrl = buildFullUrl(baseUrl, hostUrl, url);
                    // The URI inside the stored map is replaced by its resolved form, so callers
                    // read an absolute URL from it.
                    paramMap.put("URI", videoUrl);
                    mapMap.put("audio", paramMap);
                }
            } else if (extInfo) {
                String videoUrl = buildFullUrl(baseUrl, hostUrl, line);
                // The value is the whole stream-info attribute map, so callers read RESOLUTION,
                // CODECS and the rest from it.
                mapMap.put(videoUrl, paramMap);
                extInfo = false;
            }
        }
        logger.debug("master m3u8 content parse end");

        return mapMap;
    }

    /**
     * 将m3u8扩展信息转换为map，例如
     * #EXT-X-STREAM-INF:BANDWIDTH=998876,RESOLUTION="640x360",CODECS="avc1.640008,mp4a.40.2,mp4a.40.5"
     * 转换为map如下
     * CODECS	    avc1.640008,mp4a.40.2,mp4a.40.5
     * RESOLUTION	640x360
     * BANDWIDTH	998876
     */
    public static Map<String, String> extInfoToMap(String info) {
        // Works as a small state machine: hasDq tracks whether the scan is inside quotes, keyTurn
        // whether characters go to the key or the value; quote characters are dropped, and ',' and
        // '=' are kept as text only inside quotes.
        Map<String, String> kvMap = new HashMap<>();
        boolean hasDq = false;
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        boolean keyTurn = true;
        for (char c : info.toCharArray()) {
            if (c == '"') {
                hasDq = !hasDq;
            } else if (c == ',') {
                if (hasDq) {
                    value.append(c);
                } else {
                    keyTurn = true;
                    // An unquoted comma closes the current pair; keys and values are trimmed, and
                    // a repeated key keeps its last value.
                    kvMap.put(StrUtil.trim(key.toString()), StrUtil.trim(value.toString()));
                    key.delete(0, key.length());
                    value.delete(0, value.length());
                }
            } else if (c == '=') {
                if (hasDq) {
                    value.append(c);
                } else {
                    // A key that never meets an '=' is stored with an empty value.
                    keyTurn = false;
                }
            } else {
                if (keyTurn) {
                    key.append(c);
                } else {
                    value.append(c);
                }
            }
        }
        // The last pair has no closing comma, so it is stored after the loop.
        kvMap.put(StrUtil.trim(key.toString()), StrUtil.trim(value.toString()));

        return kvMap;
    }

    /**
     * 提取url的基础部分. 例如 https://media.example/test/entity/file.m3u8 提取出来
     * https://media.example/test/entity
     */
    public static String extractBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        // The greedy group stops at the last '/' before the name ending in m3u8; a URL the pattern
        // does not match, such as one without an http(s) scheme, is returned unchanged.
        Pattern baseUrlPattern = Pattern.compile("(https?:\\/\\/.*)\\/.*.m3u8");
        String extractUrl = ReUtil.getGroup1(baseUrlPattern, url);

        return Optional.ofNullable(extractUrl).orElse(url);
    }

    public static void parserMasterM3u8Content(VideoInfo videoInfo, String masterUrl, String content) {
        // An existing item list is extended rather than replaced, so calling this twice on one
        // VideoInfo adds the items twice.
        List<VideoInfoItem> videoInfoItemList = videoInfo.getVideoInfoItemList();
        if (videoInfoItemList == null) {
            videoInfoItemList = new ArrayList<>();
            videoInfo.setVideoInfoItemList(videoInfoItemList);
        }
        Map<String, Map<String, String>> mapMap = parserMasterM3u8Content(masterUrl, content);

        Map<String, String> audioMap = null;
        // mapMap keeps playlist order, so items follow the order of the variants in the master
        // playlist.
        for (Map.Entry<String, Map<String, String>> entry : mapMap.entrySet()) {
            // The audio entry gets no item of its own; its URL goes to every item below.
            if ("AUDIO".equals(entry.getValue().get("TYPE"))) {
                audioMap = entry.getValue();
            } else {
                VideoInfoItem videoInfoItem = new VideoInfoItem();
                videoInfoItemList.add(videoInfoItem);
                // Quality is the raw RESOLUTION text such as 1280x720, or null when the variant
                // omits it.
                videoInfoItem.setQuality(entry.getValue().get("RESOLUTION"))
                        .setMimeType("mp4") // 默认 mp4
                        .setBaseUrl(entry.getKey());
            }
        }

        if (audioMap != null) {
            String audioUrl = audioMap.get("URI");
            if (audioUrl != null) {
                // The audio URL is set on every item in the list, including items that were there
                // before this call.
                videoInfoItemList.forEach(e -> {
                    e.setAudioUrl(audioUrl);
                });
            }
        }
    }

    public static boolean checkIsRangeType(String m3u8Content) {
        // A plain substring test, so the tag counts wherever it appears in the text.
        return m3u8Content.contains("#EXT-X-BYTERANGE");
    }

    /**
     * Matches a range=start-end part such as &range=0-1023, with or without the leading '&'.
     */
    public static Pattern rangeUrlPattern = Pattern.compile("&?range=\\d+-\\d+");
    public static boolean checkIsRangeUrl(String url) {
        return ReUtil.contains(rangeUrlPattern, url);
    }

    // java 正则表达式，获取"720x1280"中720和1280
    public static Pattern resolutionPattern = Pattern.compile("(\\d+)[Xx](\\d+)");

    /**
     * 分辨率计算
     */
    public static long calResolutionValue(String resolution) {
        if (resolution == null) {
            return 0;
        }
        // getAllGroups returns the whole match first and then the two numbers, so the loop starts
        // at 1; "720x1280" gives 720 × 1280 = 921600, and only the first match in the text is
        // used.
        List<String> items = ReUtil.getAllGroups(resolutionPattern, resolution);
        if (items.size() < 2) {
            return 0;
        }
        long base = 1;
        for (int i = 1; i < items.size(); i++) {
            int j = Integer.parseInt(items.get(i));
            base *= j;
        }
        return base;
    }

    public static boolean checkIsHlsType(List<String> contentTypes) {
        if (CollUtil.isEmpty(contentTypes)) {
            return false;
        }
        // Only the first Content-Type value is checked, lowercased, for "mpegurl", which covers
        // both application/vnd.apple.mpegurl and application/x-mpegURL.
        return contentTypes.get(0).toLowerCase(Locale.ROOT).contains("mpegurl");
    }


    public static boolean checkIsHlsType(Map<String, List<String>> responseHeaders) {
        // Header names are matched without regard to case, as NetService does.
        return checkIsHlsType(NetService.getHeader(responseHeaders, "Content-Type"));
    }

    /**
     * 封装m3u8文件
     */
    public static String packageM3u8Content(List<String> urlList) {
        // 构建一个临时的m3u8文件
        StringBuilder contentBuilder = new StringBuilder();
        // Every segment gets the same 5-second length, matching TARGETDURATION, and the media
        // sequence starts at 0; real segment lengths are not read here.
        contentBuilder.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (String url : urlList) {
            contentBuilder.append("#EXTINF:5.000000,\n");
            contentBuilder.append(url).append("\n");
        }
        // The end tag marks the list complete, so parseM3u8File sets hasEnd on it; an empty URL
        // list yields just the header and this tag.
        contentBuilder.append("#EXT-X-ENDLIST\n");
        return contentBuilder.toString();
    }


}
