/*
 * Exercises SubtitleUtil's converters with one three-cue SRT as the reference. The SRT is parsed
 * to SubtitleBlock lists, converted to each other format and back, and every route must give the
 * same blocks. Separate tests pin format details: multi-line cues joined by a space, VTT headers
 * and cue settings, CRLF ASS, CC lengths and XML escaping, LRC pauses, ASS commas and times, and
 * how subtitlePretty splits long blocks.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.SubtitleTypeEnum;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SubtitleUtilTest {

    /**
     * Times run from 1.05 s to one hour, so both the hour field and millisecond parts that begin
     * with a zero are covered; cue 1 has two text lines.
     */
    static final String SRT = """
            1
            00:00:01,050 --> 00:00:03,000
            Hello
            world

            2
            00:01:03,250 --> 00:01:05,000
            Hi, there

            3
            01:00:00,070 --> 01:00:02,500
            Bye
            """;

    /**
     * Builds an expected block from millisecond offsets.
     */
    private static SubtitleBlock block(long fromMs, long toMs, String content) {
        return new SubtitleBlock().setStart(Duration.ofMillis(fromMs)).setTo(Duration.ofMillis(toMs)).setContent(content);
    }

    /**
     * The two-line first cue is expected as the single line "Hello world".
     */
    static final List<SubtitleBlock> EXPECTED = List.of(
            block(1050, 3000, "Hello world"), block(63250, 65000, "Hi, there"), block(3600070, 3602500, "Bye"));

    // Job 5: one SRT through every format and back
    @Test
    void srtThroughEachFormatAndBack() {
        assertEquals(EXPECTED, SubtitleUtil.srt2SubtitleBlockList(SRT));
        // Each format is written from the SRT and read back through toSrt, and the resulting SRT
        // must parse to the same blocks.
        for (SubtitleTypeEnum type : List.of(SubtitleTypeEnum.vtt, SubtitleTypeEnum.ass, SubtitleTypeEnum.cc, SubtitleTypeEnum.srt)) {
            String converted = SubtitleUtil.subtitleTrans(SubtitleTypeEnum.srt, type, SRT);
            String back = SubtitleUtil.toSrt(type, converted);
            assertEquals(EXPECTED, SubtitleUtil.srt2SubtitleBlockList(back), type.name());
        }
        // LRC keeps starts and text; ends are derived from the next start
        String lrc = SubtitleUtil.subtitleTrans(SubtitleTypeEnum.srt, SubtitleTypeEnum.lrc, SRT);
        assertTrue(lrc.startsWith("[00:01.050]Hello world\n"), lrc);
        List<SubtitleBlock> fromLrc = SubtitleUtil.lrcToSubtitleBlock("[ti:Song]\n" + lrc);
        // The [ti:Song] header becomes a block of its own that carries the tag, so the cues shift
        // up by one index.
        assertEquals("ti", fromLrc.get(0).getTag());
        // An LRC end is the next start minus one second: the second cue starts at 63,250 ms, so
        // the first ends at 62,250.
        assertEquals(Duration.ofMillis(62250), fromLrc.get(1).getTo());
        // The last line has no next start and gets four seconds: 3,600,070 + 4,000 = 3,604,070 ms.
        assertEquals(Duration.ofMillis(3604070), fromLrc.get(3).getTo());
        assertEquals(EXPECTED.get(2).getStart(), fromLrc.get(3).getStart());
        assertTrue(SubtitleUtil.toLrc(fromLrc, false).startsWith("[ti:Song]\n[00:01.050]Hello world"));

        assertEquals("Hello world\nHi, there\nBye\n", SubtitleUtil.subtitleTrans(SubtitleTypeEnum.srt, SubtitleTypeEnum.txt, SRT));
        String bilingual = SubtitleUtil.toSrt(1, List.of(block(1050, 3000, "你好").setNextContent("Hello")), true);
        // In bilingual mode nextContent goes on a second text line, and this toSrt overload writes
        // hours, minutes and seconds unpadded, as 0:0:1,050.
        assertEquals("1\n0:0:1,050 --> 0:0:3,000\n你好\nHello\n\n", bilingual);
    }

    // Fault: cue lines are joined with a space in SRT and VTT (ffmpeg-style VTT without numbers)
    @Test
    void multiLineCuesJoinedWithSpace() {
        String vtt = "WEBVTT\n\n00:01.050 --> 00:03.000 line:90%\nHello\nworld\n\n01:03.250 --> 01:05.000\nHi, there\n";
        List<SubtitleBlock> blocks = SubtitleUtil.vttToSubtitleBlock(vtt);
        assertEquals(EXPECTED.subList(0, 2), blocks);
    }

    // Faults: VTT written with a blank line after the header and hh:mm:ss.mmm times (as ffmpeg reads it);
    // yt-dlp VTT with any cue settings and header lines; the CRLF ASS that ffmpeg writes
    @Test
    void vttWriterYtDlpVttAndCrlfAss() {
        String vtt = SubtitleUtil.subtitleBlockList2Vtt(EXPECTED);
        // The writer numbers the cues and pads hours to two digits.
        assertTrue(vtt.startsWith("WEBVTT\n\n1\n00:00:01.050 --> 00:00:03.000\nHello world\n\n"), vtt);
        assertEquals(EXPECTED, SubtitleUtil.vttToSubtitleBlock(vtt));
        List<SubtitleBlock> hi = List.of(block(1000, 2500, "Hi there"));
        assertEquals(hi, SubtitleUtil.vttToSubtitleBlock(
                "WEBVTT\nKind: captions\nLanguage: en\n\n00:00:01.000 --> 00:00:02.500 align:start position:0%\nHi there\n"));
        assertEquals(hi, SubtitleUtil.assToSubtitleBlock("[Events]\r\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\r\n"
                + "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,Hi there\r\n"));
    }

    // Faults: CC's dur is the cue length, not its end; CC text is escaped for XML
    @Test
    void ccWritesLength() {
        String cc = SubtitleUtil.toCC(List.of(EXPECTED.get(1)));
        // dur is 65,000 − 63,250 = 1,750 ms, shown as 1.750, while start is written as mm:ss.mmm.
        assertTrue(cc.contains("<text start=\"01:03.250\" dur=\"1.750\">Hi, there</text>"), cc);
        assertEquals(List.of(EXPECTED.get(1)), SubtitleUtil.CC2Block(cc));
        List<SubtitleBlock> amp = List.of(block(0, 1000, "Tom & Jerry <3"));
        assertEquals(amp, SubtitleUtil.CC2Block(SubtitleUtil.toCC(amp)));
    }

    // Faults: a txt source (no cues) gives null for ASS and VTT as for the other targets; a time-only
    // LRC line is a pause that ends the line before it, not a tag
    @Test
    void txtSourceAndLrcPause() {
        assertNull(SubtitleUtil.subtitleTrans(SubtitleTypeEnum.txt, SubtitleTypeEnum.ass, "Hello"));
        assertNull(SubtitleUtil.subtitleTrans(SubtitleTypeEnum.txt, SubtitleTypeEnum.vtt, "Hello"));
        // The time-only line gives an empty block from 5,000 to 9,000 ms, one second before Two
        // starts, and it cuts One off at 4,000.
        assertEquals(List.of(block(1000, 4000, "One"), block(5000, 9000, ""), block(10000, 14000, "Two")),
                SubtitleUtil.lrcToSubtitleBlock("[00:01.00]One\n[00:05.00]\n[00:10.00]Two\n"));
    }

    // Faults: ASS Text keeps its commas; written times hold no comma (h:mm:ss.cc)
    @Test
    void assTextAndTimes() {
        String ass = SubtitleUtil.subtitleBlockList2Ass(List.of(EXPECTED.get(1)));
        // ASS times use centiseconds, so 63,250 ms becomes 0:01:03.25.
        assertTrue(ass.endsWith("\nDialogue: 0,0:01:03.25,0:01:05.00,EDJ,NTP,0000,0000,0000,,Hi, there"), ass);
        String foreign = "[Script Info]\n[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:06.58,0:00:08.58,Default,,0,0,0,,One, two, three\n";
        assertEquals(List.of(block(6580, 8580, "One, two, three")), SubtitleUtil.assToSubtitleBlock(foreign));
    }

    // subtitlePretty splits long text at the first listed separator and shares the time evenly
    @Test
    void prettySplitsLongBlocks() {
        String longText = "aaaaaaaaaaaaaaaaaaaa,bbbbbbbbbbbbbbbbbbbb,cccccccccc";
        List<SubtitleBlock> pretty = SubtitleUtil.subtitlePretty(List.of(block(0, 3000, longText), EXPECTED.get(2)));
        // The 52-character text splits at its two commas into three parts, and 3,000 ms shared
        // three ways gives 1,000 ms each; the commas are dropped.
        assertEquals(List.of(block(0, 1000, "aaaaaaaaaaaaaaaaaaaa"), block(1000, 2000, "bbbbbbbbbbbbbbbbbbbb"),
                block(2000, 3000, "cccccccccc"), EXPECTED.get(2)), pretty);
        // calLen sums the text lengths: 52 − 2 dropped commas = 50 for the split parts, plus 3 for
        // Bye = 53.
        assertEquals(longText.length() - 2 + 3, SubtitleUtil.calLen(pretty));
    }
}
