/*
 * Checks HLS playlist parsing. Media playlists become ordered segments that carry the key and map
 * in force, and master playlists become video items with audio links or flat attribute lists.
 * Small helpers for packaging, content types, ranges and resolutions are checked too. Relative
 * URIs resolve against the playlist URL given, and without one they stay as written.
 */
package com.obdavex.common.utils;

import com.obdavex.common.model.M3u8File;
import com.obdavex.common.model.M3u8Info;
import com.obdavex.common.model.M3u8MasterItem;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class M3u8UtilTest {

    /**
     * A relative segment resolves into this folder, while a root-relative one resolves to the host
     * alone.
     */
    static final String BASE = "http://127.0.0.1/live/a";

    // Job 1: media playlist to segments, with the key and map in force
    @Test
    void parsesMediaPlaylist() {
        String content = """
                #EXTM3U
                #EXT-X-VERSION:7
                #EXT-X-TARGETDURATION:5
                #EXT-X-PLAYLIST-TYPE:VOD
                #EXT-X-MAP:URI="init.mp4"
                #EXT-X-KEY:METHOD=AES-128,URI="/keys/k1",IV=0x01
                #EXTINF:4.004000,
                seg0.m4s
                #EXT-X-KEY:METHOD=NONE
                #EXT-X-MAP:URI="init2.mp4",BYTERANGE="720@0"
                #EXTINF:2.5,
                https://cdn.example/seg1.m4s
                #EXT-X-ENDLIST
                """;
        // The first argument is the playlist's own URL, the base for every relative URI in it.
        M3u8File file = M3u8Util.parseM3u8File(BASE + "/index.m3u8", content);
        assertEquals("7", file.getVersion());
        assertEquals("VOD", file.getPlayListType());
        // TARGETDURATION 5 becomes the file duration.
        assertEquals(Duration.ofSeconds(5), file.getDuration());
        assertTrue(file.isHasEnd());

        List<M3u8Info> segs = file.getExtInfoList();
        assertEquals(2, segs.size());
        M3u8Info first = segs.get(0);
        assertEquals(0, first.getIndex());
        // 4.004000 is cut to whole milliseconds: 4004.
        assertEquals(Duration.ofMillis(4004), first.getDuration());
        assertEquals(BASE + "/seg0.m4s", first.getUrl());
        // A key URI starting with a slash keeps only the host of the base and drops the folder.
        assertEquals("http://127.0.0.1/keys/k1", first.getXKey().getUri());
        assertEquals("AES-128", first.getXKey().getMethod());
        // The IV is kept as its raw hex text.
        assertEquals("0x01", first.getXKey().getIv());
        assertEquals(BASE + "/init.mp4", first.getXMap().getUri());
        M3u8Info second = segs.get(1);
        assertEquals(1, second.getIndex());
        assertEquals(Duration.ofMillis(2500), second.getDuration());
        assertEquals("https://cdn.example/seg1.m4s", second.getUrl());
        // METHOD=NONE clears the key, so the second segment has none.
        assertNull(second.getXKey());
        // The map index counts EXT-X-MAP tags, so the second one is 1. BYTERANGE stays as
        // length@offset text.
        assertEquals(1, second.getXMap().getIndex());
        assertEquals("720@0", second.getXMap().getByteRange());

        // Blank content is rejected.
        assertThrows(IllegalArgumentException.class, () -> M3u8Util.parseM3u8File(" \n"));
    }

    // Faults: a title after the EXTINF duration; CRLF line ends; no URL leaves relative URLs as they are
    @Test
    void mediaPlaylistTitleCrlfAndNoUrl() {
        // A title after the comma and CRLF line ends still parse. With no playlist URL the segment
        // URL stays relative.
        M3u8Info seg = M3u8Util.parseM3u8File("#EXTM3U\r\n#EXTINF:10,Intro\r\nseg1.ts\r\n").getExtInfoList().get(0);
        assertEquals(Duration.ofSeconds(10), seg.getDuration());
        assertEquals("seg1.ts", seg.getUrl());
        assertEquals(BASE + "/seg1.ts", M3u8Util.parseM3u8File(BASE + "/i.m3u8", "#EXTINF:1,\r\nseg1.ts\r\n").getExtInfoList().get(0).getUrl());
    }

    /**
     * The master has one audio rendition and two variants, and the second variant path is
     * root-relative.
     */
    static final String MASTER = """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",LANGUAGE="en",NAME="English",URI="audio/en.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS="avc1.4d401e,mp4a.40.2",AUDIO="aud"
            v360.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,CODECS="avc1.64001f,mp4a.40.2",AUDIO="aud"
            /hd/v720.m3u8
            """;

    // Job 2 and fault: the audio rendition gives no item, every variant gets its URL
    @Test
    void parsesMasterPlaylist() {
        VideoInfo info = M3u8Util.parserMasterM3u8ContentToVideoInfo(BASE + "/master.m3u8", MASTER);
        List<VideoInfoItem> items = info.getVideoInfoItemList();
        assertEquals(2, items.size());
        VideoInfoItem selected = info.getSelectedVideoInfoItem();
        // The selected item is the 360p variant, the first one listed.
        assertEquals(BASE + "/v360.m3u8", selected.getBaseUrl());
        assertEquals("640x360", selected.getQuality());
        assertEquals("http://127.0.0.1/hd/v720.m3u8", items.get(1).getBaseUrl());
        // The AUDIO group aud links every variant to the rendition URI.
        items.forEach(i -> assertEquals(BASE + "/audio/en.m3u8", i.getAudioUrl()));

        List<M3u8MasterItem> list = M3u8Util.parserMasterM3u8Content2(BASE + "/master.m3u8", MASTER);
        // The flat list keeps the audio rendition as its own first entry, then the two variants: 1
        // + 2 = 3.
        assertEquals(3, list.size());
        assertEquals(new M3u8MasterItem().setType("AUDIO").setGroupId("aud").setLanguage("en").setName("English")
                .setUrl(BASE + "/audio/en.m3u8"), list.get(0));
        // A quoted value keeps its inner comma, so CODECS is not split.
        assertEquals("avc1.64001f,mp4a.40.2", list.get(2).getCodecs());
        assertEquals("1280x720", list.get(2).getResolution());

        Map<String, Map<String, String>> map = M3u8Util.parserMasterM3u8Content(BASE + "/master.m3u8", MASTER);
        // Keys follow playlist order, with the rendition stored under the key audio and each
        // variant under its URL.
        assertEquals(List.of("audio", BASE + "/v360.m3u8", "http://127.0.0.1/hd/v720.m3u8"), List.copyOf(map.keySet()));
        assertEquals("2500000", map.get("http://127.0.0.1/hd/v720.m3u8").get("BANDWIDTH"));
    }

    // Faults: a SUBTITLES rendition does not replace the audio one; a CRLF master
    @Test
    void masterWithSubtitlesAndCrlf() {
        // A subtitle rendition is inserted before the first variant, and every line end becomes
        // CRLF.
        String master = MASTER.replaceFirst("#EXT-X-STREAM-INF", "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",URI=\"sub/en.m3u8\"\n$0")
                .replace("\n", "\r\n");
        List<VideoInfoItem> items = M3u8Util.parserMasterM3u8ContentToVideoInfo(BASE + "/master.m3u8", master).getVideoInfoItemList();
        assertEquals(List.of(BASE + "/v360.m3u8", "http://127.0.0.1/hd/v720.m3u8"), items.stream().map(VideoInfoItem::getBaseUrl).toList());
        items.forEach(i -> assertEquals(BASE + "/audio/en.m3u8", i.getAudioUrl()));
        // With the subtitle entry the flat list has four items, and the 720p variant is last at
        // index 3.
        assertEquals("http://127.0.0.1/hd/v720.m3u8", M3u8Util.parserMasterM3u8Content2(BASE + "/master.m3u8", master).get(3).getUrl());
    }

    // Job 3: playlist helpers
    @Test
    void playlistHelpers() {
        // packageM3u8Content wraps plain URLs in a playlist with a fixed 5-second EXTINF and an
        // end tag.
        String packaged = M3u8Util.packageM3u8Content(List.of("http://127.0.0.1/a.ts", "http://127.0.0.1/b.ts"));
        M3u8File file = M3u8Util.parseM3u8File(packaged);
        assertEquals(2, file.getExtInfoList().size());
        assertEquals(Duration.ofSeconds(5), file.getExtInfoList().get(1).getDuration());
        assertEquals("http://127.0.0.1/b.ts", file.getExtInfoList().get(1).getUrl());
        assertTrue(file.isHasEnd());
        // A playlist counts as range type only when an EXT-X-BYTERANGE tag is present.
        assertFalse(M3u8Util.checkIsRangeType(packaged));
        assertTrue(M3u8Util.checkIsRangeType("#EXT-X-BYTERANGE:100@0"));

        // fault: the JDK server and others spell it Content-type
        assertTrue(M3u8Util.checkIsHlsType(Map.of("Content-type", List.of("application/vnd.apple.mpegurl"))));
        // A value list without the HLS MIME type is false, and so is an empty list.
        assertFalse(M3u8Util.checkIsHlsType(List.of("video/mp2t")));
        assertFalse(M3u8Util.checkIsHlsType(List.of()));
        // Only a numeric start-end range query counts, so range=all does not.
        assertTrue(M3u8Util.checkIsRangeUrl("http://127.0.0.1/v.mp4?x=1&range=0-1023"));
        assertFalse(M3u8Util.checkIsRangeUrl("http://127.0.0.1/v.mp4?range=all"));
        // 1280 × 720 = 921600, and text without a WxH form gives 0.
        assertEquals(921600, M3u8Util.calResolutionValue("1280x720"));
        assertEquals(0, M3u8Util.calResolutionValue("audio"));

        // Surrounding quotes are removed from values, and a comma inside quotes does not split the
        // list.
        Map<String, String> attrs = M3u8Util.extInfoToMap("BANDWIDTH=998876,RESOLUTION=\"640x360\",CODECS=\"avc1.640008,mp4a.40.2\"");
        assertEquals(Map.of("BANDWIDTH", "998876", "RESOLUTION", "640x360", "CODECS", "avc1.640008,mp4a.40.2"), attrs);
    }
}
