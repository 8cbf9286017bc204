/*
 * Checks how VideoInfo builds the download path. The path joins destDir, downloadName and the
 * extension of the selected item, or of the first item when none is selected. The test also checks
 * that clone copies deeply enough that changing the copy's headers, name or selected item leaves
 * the original alone.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.VideoQualityEnum;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class VideoInfoTest {

    @Test
    void fileNameFollowsSelectedItemAndCloneIsDeep(@TempDir Path dir) {
        VideoInfo info = new VideoInfo().setDownloadName("clip");
        info.getDownloadConfig().setDestDir(dir.toString()).addHeader("Referer", "http://127.0.0.1/");
        VideoInfoItem hd = new VideoInfoItem().setVideoQualityEnum(VideoQualityEnum.P1080)
                .setQuality("1920x1080").setCodec("avc1").setFileExt("mkv");
        VideoInfoItem img = new VideoInfoItem().setVideoQualityEnum(VideoQualityEnum.IMG);
        // addAllVideoItem drops the null, so two items remain.
        info.addAllVideoItem(java.util.Arrays.asList(hd, null, img));

        // no selection: the first item decides
        assertEquals(2, info.getVideoInfoItemList().size());
        assertEquals(dir.resolve("clip.mkv").toString(), info.getDestFullFileName());
        assertEquals("1080P(1920x1080),编码:avc1", hd.getDisplayQuality());
        info.setSelectedVideoInfoItem(img);
        // An IMG item gives jpg even though it sets no fileExt.
        assertEquals(dir.resolve("clip.jpg").toString(), info.getDestFullFileName());
        // an item without extension falls back to the field's "mp4"
        info.setSelectedVideoInfoItem(new VideoInfoItem().setVideoQualityEnum(VideoQualityEnum.P720));
        assertEquals("mp4", info.getFileExt());

        VideoInfo copy = info.clone();
        assertEquals(info, copy);
        // The copy's selected item is equal but a separate object, so the clone does not share
        // items with the original.
        assertNotSame(info.getSelectedVideoInfoItem(), copy.getSelectedVideoInfoItem());
        copy.getDownloadConfig().addHeader("Cookie", "a=1");
        copy.setDownloadName("other");
        assertFalse(info.getDownloadConfig().getHeaders().containsKey("Cookie"));
        assertEquals("clip", info.getDownloadName());
        // The copy keeps destDir and the mp4 fallback, with only its new name.
        assertEquals(dir.resolve("other.mp4").toString(), copy.getDestFullFileName());
    }
}
