/*
 * Covers the static lookup helpers of the project's enums, LangugeToZhJson and BrowserEngineType,
 * each with a value it knows and one it does not. The unknown cases pin how each lookup answers a
 * miss. Most return null, while VideoHostEnum returns not_known, VideoContainerEnum returns def
 * and BrowserEngineType falls back to CHROME. getBaiduLang throws UnsupportedOperationException.
 */
package com.obdavex.common.enums;

import com.obdavex.common.browser.BrowserEngineType;
import com.obdavex.common.model.LangugeToZhJson;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Each lookup with a value it knows and one it does not. */
class LookupsTest {

    @Test
    void namesAndLanguages() {
        assertEquals(VideoHostEnum.bilibili, VideoHostEnum.match("bilibili"));
        assertEquals(VideoHostEnum.not_known, VideoHostEnum.match("1905"));

        assertEquals(LanguageEnum.cn, LanguageEnum.getMatchLange("zh-CN"));
        assertNull(LanguageEnum.getMatchLange("xx"));

        assertEquals(BaiduTranslateLanguageEnum.jp, BaiduTranslateLanguageEnum.getMatchLang("ja"));
        // A region-tagged code such as en-US maps to the same constant as the bare language.
        assertEquals(BaiduTranslateLanguageEnum.en, BaiduTranslateLanguageEnum.getMatchLang("en-US"));
        assertNull(BaiduTranslateLanguageEnum.getMatchLang("xx"));
        assertEquals("zh", BaiduTranslateLanguageEnum.getBaiduLang("cn"));
        assertThrows(UnsupportedOperationException.class, () -> BaiduTranslateLanguageEnum.getBaiduLang("es"));

        assertEquals("英语", LangugeToZhJson.getZh("en"));
        assertNull(LangugeToZhJson.getZh("xx"));

        // fromConfigValue ignores surrounding spaces and letter case.
        assertEquals(BrowserEngineType.EDGE, BrowserEngineType.fromConfigValue(" Edge "));
        assertEquals(BrowserEngineType.CHROME, BrowserEngineType.fromConfigValue("safari"));
    }

    @Test
    void filesCodecsUnitsAndPlaces() {
        assertEquals(FileExtEnum.mp4, FileExtEnum.getMatchExt("MP4"));
        assertEquals("3gp", FileExtEnum.getMatchExt("3gp").getExt());
        assertNull(FileExtEnum.getMatchExt("xyz"));

        // Codec strings carrying suffixes, such as hev1_1080 and bytevc2, map to encoder
        // constants, while an audio codec string gives null.
        assertEquals(VideoCodecEnum.libx265, VideoCodecEnum.match("hev1_1080"));
        assertEquals(VideoCodecEnum.libx266, VideoCodecEnum.match("bytevc2"));
        assertNull(VideoCodecEnum.match("mp4a.40.2"));

        // The container is read from the path's extension even when a query string follows; a path
        // with no extension gives def.
        assertEquals(VideoContainerEnum.m3u8, VideoContainerEnum.getMatchContainer("http://127.0.0.1/a.m3u8?x=1"));
        assertEquals(VideoContainerEnum.def, VideoContainerEnum.getMatchContainer("http://127.0.0.1/a"));

        assertEquals(StorageUnitEnum.M, StorageUnitEnum.getMatchItem("MB"));
        // A number in front of the unit still matches, so 12B gives B.
        assertEquals(StorageUnitEnum.B, StorageUnitEnum.getMatchItem("12B"));
        assertNull(StorageUnitEnum.getMatchItem("xx"));

        // every GpuTypeEnum has an encoder, so the software fallback is never reached
        assertEquals(H264EncoderEnum.h264_nvenc, H264EncoderEnum.getByGpuType(GpuTypeEnum.nvenc));
        assertEquals(H265EncoderEnum.hevc_qsv, H265EncoderEnum.getByGpuType(GpuTypeEnum.qsv));

        // All locations come back as one comma-joined string in declaration order.
        assertEquals("cn,hk,jp,sg,kr,us", LocationEnum.getAllLocation());
        assertTrue(LocationEnum.OUT_SIDE.contains(LocationEnum.hk));
    }
}
