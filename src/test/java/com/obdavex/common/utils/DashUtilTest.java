/*
 * Parses a small static DASH manifest and checks the tree built from it. The checks cover the
 * total duration, the quality list, which representation is chosen for a quality, segment
 * templates inherited from the adaptation set, and base URLs joined level by level. The second
 * case gives one representation its own template with a timeline time past the int range. It also
 * checks that whole parsed trees are equal and hash alike.
 */
package com.obdavex.common.utils;

import com.obdavex.common.enums.VideoQualityEnum;
import com.obdavex.common.model.MPDAdaptationSet;
import com.obdavex.common.model.Mpd;
import com.obdavex.common.model.MpdRepresentation;
import com.obdavex.common.model.MpdSegmentTemplate;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DashUtilTest {

    /**
     * BaseURL appears at the MPD, Period and v1080 levels, so only v1080 gains the extra path
     * part. The timeline is one S repeated twice plus one more S, which makes four segments.
     */
    static final String MPD = """
            <?xml version="1.0" encoding="utf-8"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT1M49.420S">
              <BaseURL>http://127.0.0.1/v/</BaseURL>
              <Period id="p0" start="PT0S">
                <BaseURL>p0/</BaseURL>
                <AdaptationSet contentType="video">
                  <SegmentTemplate timescale="1000" initialization="init-$RepresentationID$.m4s" media="c-$RepresentationID$-$Number%02d$.m4s" startNumber="1">
                    <SegmentTimeline><S t="0" d="2000" r="2"/><S d="1000"/></SegmentTimeline>
                  </SegmentTemplate>
                  <Representation id="v720" mimeType="video/mp4" codecs="avc1.64001f" bandwidth="2000000" width="1280" height="720"/>
                  <Representation id="v1080" mimeType="video/mp4" codecs="avc1.640028" bandwidth="4000000" width="1920" height="1080">
                    <BaseURL>hd/</BaseURL>
                  </Representation>
                </AdaptationSet>
                <AdaptationSet contentType="audio">
                  <Representation id="a" mimeType="audio/mp4" codecs="mp4a.40.2" bandwidth="128000"/>
                </AdaptationSet>
              </Period>
            </MPD>
            """;

    // Job 4 with the faults: Representation mimeType, and r counting repeats after the first
    @Test
    void parsesManifest() {
        // Comment text before the MPD root must not stop the parse.
        Mpd mpd = DashUtil.parseDashFile("<!-- page text before -->" + MPD);
        // PT1M49.420S is 60 + 49.42 = 109.42 seconds.
        assertEquals(109.42, mpd.getMediaPresentationDuration(), 1e-9);
        assertEquals(1, mpd.getMpdPeriodList().size());
        // The list runs from highest to lowest quality, the reverse of document order.
        assertEquals(List.of(VideoQualityEnum.P1080, VideoQualityEnum.P720), mpd.getVideoQualityList());

        MPDAdaptationSet video = mpd.getDefaultPeriod().getDefaultMPDAdaptationSet();
        // A null quality picks the highest-resolution representation.
        MpdRepresentation best = video.getSelectMpdRepresentation(null);
        assertEquals("v1080", best.getId());
        assertEquals("video/mp4", best.getMimeType());
        assertEquals("1920x1080", best.getQuality());
        // The base is joined down the tree: the MPD root, then p0/, then hd/.
        assertEquals("http://127.0.0.1/v/p0/hd/", best.getBaseUrl());
        assertEquals(109.42, best.getParentDuration(), 1e-9);
        MpdRepresentation hd = video.getSelectMpdRepresentation(VideoQualityEnum.P720);
        assertEquals("v720", hd.getId());
        assertEquals(2000000, hd.getBandwidth());
        // A quality missing from the set falls back to the very same best object.
        assertSame(best, video.getSelectMpdRepresentation(VideoQualityEnum.P2160));

        MpdSegmentTemplate template = hd.getMpdSegmentTemplate();
        // The width spec inside $Number%02d$ is dropped from the stored media template.
        assertEquals("c-$RepresentationID$-$Number$.m4s", template.getMedia());
        assertEquals("init-$RepresentationID$.m4s", template.getInitialization());
        assertEquals(1, template.getStartNumber());
        assertEquals(1000, template.getTimescale());
        // r=2 adds two repeats after the first S, so 3 + 1 = 4 segments.
        assertEquals(4, template.getMpdSegmentTimeline().getTotalSegmentCount());

        MPDAdaptationSet audio = video.getAudioMPDAdaptationSet();
        assertEquals("audio/mp4", audio.getDefaultMPDRepresentation().getMimeType());
        assertEquals(VideoQualityEnum.UNKNOWN, audio.getDefaultMPDRepresentation().getVideoQualityEnum());
        // Audio has no BaseURL of its own, so it keeps only the MPD and Period parts.
        assertEquals("http://127.0.0.1/v/p0/", audio.getBaseUrl());

        assertTrue(DashUtil.isDashUrl("http://127.0.0.1/v/manifest.mpd?x=1"));
        assertEquals("http://127.0.0.1/v/", DashUtil.extractBaseUrl("http://127.0.0.1/v/manifest.mpd"));
        // Content with no MPD element is rejected.
        assertThrows(IllegalArgumentException.class, () -> DashUtil.parseDashFile("<html></html>"));
    }

    // Faults: a Representation's own SegmentTemplate is kept; a timeline t past the int range; the
    // tree hashes and compares (the links to parents are left out)
    @Test
    void ownTemplateLongTimeAndHashing() {
        // Swapping the hd BaseURL puts a SegmentTemplate inside v1080, and that template must win
        // over the set-level one.
        Mpd mpd = DashUtil.parseDashFile(MPD.replace("<BaseURL>hd/</BaseURL>",
                "<SegmentTemplate media=\"own-$Number$.m4s\"><SegmentTimeline><S t=\"5000000000\" d=\"2000\"/></SegmentTimeline></SegmentTemplate>"));
        MpdSegmentTemplate own = mpd.getDefaultPeriod().getDefaultMPDAdaptationSet().getDefaultMPDRepresentation().getMpdSegmentTemplate();
        assertEquals("own-$Number$.m4s", own.getMedia());
        // 5,000,000,000 is above the int maximum, so t must be held as a long.
        assertEquals(5_000_000_000L, own.getMpdSegmentTimeline().getMpdSegmentTimelineSList().get(0).getT());
        // Two separate parses must compare equal and give the same hash.
        assertEquals(DashUtil.parseDashFile(MPD), DashUtil.parseDashFile(MPD));
        assertEquals(DashUtil.parseDashFile(MPD).hashCode(), DashUtil.parseDashFile(MPD).hashCode());
    }
}
