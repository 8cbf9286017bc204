/*
 * Exercises the file-naming and file-handling helpers against real files in a JUnit temp folder.
 * It covers template-driven names, name cleaning and length limits, extension splitting, merging
 * segments, size and digest checks, temp and download folders, tool lookup in an ext folder, and
 * renaming recorded segments by modification time. Tests that change java.io.tmpdir or user.dir
 * restore the old value in finally, because those properties are JVM-wide.
 */
package com.obdavex.common.utils;

import com.obdavex.common.enums.VideoQualityEnum;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

/**
 * FileUtil with FilenameFormatter and SegmentFileRenameUtil, on files made in a temp folder.
 */
class FileUtilTest {

    @Test
    void fileNameFromTemplate() {
        VideoInfo info = new VideoInfo().setVid("BV1x").setVideoHostEnum("bilibili").setParentTitle("Series");
        info.setDisplayTitle("Part 1");
        VideoInfoItem item = new VideoInfoItem().setVideoQualityEnum(VideoQualityEnum.P1080);
        // The keys map the host to a display name and give fallback text for a missing author and
        // codec. The date key takes a DateTimeFormatter-style pattern, and unknown keys such as
        // ${其他} stay as written.
        String name = FileUtil.replaceFileNameFormat("${视频平台}-${作者}-${日期:yyyyMMdd_HHmm}-${标题}-${VID}-${清晰度}-${清晰度ID}-${编码}-${其他}",
                info, item, LocalDateTime.of(2025, 5, 27, 14, 30, 22));
        // The title comes from the parent title, not the display title, and the seconds of the
        // time are not in the pattern.
        assertEquals("哔哩哔哩-未知-20250527_1430-Series-BV1x-1080P-P1080-未知编码-${其他}", name);
        // An unrecognised host value passes through as it is, and a null time is accepted when no
        // date key is used.
        assertEquals("raw-x", FileUtil.replaceFileNameFormat("${视频平台}-${作者}", info.setVideoHostEnum("raw").setAuthor("x"), item, null));
    }

    @Test
    void sanitizesNamesAndExtensions() {
        // Reserved characters become full-width forms, the pipe becomes an underscore, the tab
        // before the space disappears, and leading and trailing dots are cut.
        assertEquals("a＜b＞：c＂d_e？f＊g／h＼i j", FileUtil.sanitizeName("..a<b>:c\"d|e?f*g/h\\i\t j..", false));
        // A name made only of dots leaves nothing, so it falls back to unnamed.
        assertEquals("unnamed", FileUtil.sanitizeName("...", false));
        // fault: a text found twice got the prefix once per match at each place
        assertEquals("a\\.b\\.c", FileUtil.replaceMatchChar("\\.", "\\", "a.b.c"));
        // With true, slashes stay as path separators and each part is cleaned on its own, so the
        // dot starting the middle part goes.
        assertEquals("合集/第1集：上/a？.mp4", FileUtil.sanitizeName("合集/.第1集:上/a?.mp4", true));
        // 300 + 4 = 304 characters are cut to 240 by trimming the stem, and the extension is kept.
        String longName = FileUtil.sanitizeName("a".repeat(300) + ".mp4", false);
        assertEquals(240, longName.length());
        assertTrue(longName.endsWith("a.mp4"));
        File file = new File("/tmp/x/a.tar.gz");
        // Only the text after the last dot counts as the extension.
        assertEquals("gz", FileUtil.getFileExtension(file));
        assertEquals(".gz", FileUtil.getFileExtensionWithDot(file));
        assertEquals("a.tar", FileUtil.getFileNameWithoutExtension(file));
        assertEquals("", FileUtil.getFileExtension(new File("README")));
        assertEquals("/tmp/x", FileUtil.getFileDirectory(file));
    }

    @Test
    void filenameFormatter() {
        // When the extension is not kept, its dot also becomes an underscore. Spaces become
        // underscores and half-width parentheses become full-width.
        assertEquals("a_b_c_（1）_mp4", FilenameFormatter.formatFilename("a/b:c (1).mp4", false, 100));
        // con is a reserved device name, so it gets an underscore prefix.
        assertEquals("_con", FilenameFormatter.formatFilename("con", true, 100));
        // With a limit of 8 the result is just the first 8 characters, with no extension.
        assertEquals("abcdefgh", FilenameFormatter.formatFilename("abcdefghij.mp4", true, 8));
        assertEquals("unnamed", FilenameFormatter.formatFilename("", true, 8));
        // filterFilename drops the space, # and ! but keeps the CJK text and the dot.
        assertEquals("视频1.mp4", FilenameFormatter.filterFilename("视频 #1!.mp4"));
        // Here a reserved base name gains a trailing underscore instead of a prefix.
        assertEquals("NUL.txt_", FilenameFormatter.filterFilename("NUL.txt"));
    }

    @Test
    void mergesWritesAndDeletes(@TempDir Path dir) throws Exception {
        File seg0 = Files.writeString(dir.resolve("seg_0.ts"), "AAA").toFile();
        File seg1 = Files.writeString(dir.resolve("seg_1.ts"), "BBB").toFile();
        String out = dir.resolve("out/sub").toString();
        Files.createDirectories(Path.of(out));
        // A longer old file is there first, so the merge must truncate it rather than write over
        // it in place.
        Files.writeString(Path.of(out, "merged.ts"), "old content longer");
        FileUtil.mergeFiles(out, "merged.ts", List.of(seg0, seg1));
        assertEquals("AAABBB", Files.readString(Path.of(out, "merged.ts")));
        File merged2 = dir.resolve("merged2.ts").toFile();
        // The File overload merges in list order, here reversed.
        FileUtil.mergeFiles(merged2, List.of(seg1, seg0));
        assertEquals("BBBAAA", Files.readString(merged2.toPath()));
        // 6 bytes, three from each segment.
        assertEquals(6, FileUtil.getFileSize(out, "merged.ts"));
        assertEquals("8758f8f826152de7", FileUtil.getFileMd5Value(new File(out, "merged.ts")));
        // A leading slash on the name is accepted.
        assertTrue(FileUtil.checkPathExist(out, "/merged.ts"));
        // Naming a directory instead of a file throws.
        assertThrows(IllegalArgumentException.class, () -> FileUtil.checkPathExist(dir.toString(), "out"));
        FileUtil.deleteFile(out, "merged.ts");
        assertFalse(FileUtil.checkPathExist(out, "merged.ts"));
        FileUtil.writeFile(dir.resolve("w.txt").toString(), "one");
        // writeFile replaces the content rather than appending to it.
        FileUtil.writeFile(dir.resolve("w.txt").toString(), "two");
        assertEquals("two", Files.readString(dir.resolve("w.txt")));
        FileUtil.deleteFile(dir.resolve("w.txt").toString());
        assertFalse(Files.exists(dir.resolve("w.txt")));
        // Missing parent folders are created too.
        FileUtil.sureDirCreated(dir.resolve("a/b/c").toString());
        assertTrue(Files.isDirectory(dir.resolve("a/b/c")));
    }

    @Test
    void tempAndDownloadDirs(@TempDir Path dir) {
        String tmp = System.getProperty("java.io.tmpdir");
        // The property is read at call time, so pointing it at the temp folder redirects the
        // helpers.
        System.setProperty("java.io.tmpdir", dir.toString());
        try {
            assertEquals(dir.toString(), FileUtil.getTempDir());
            // Asking for the project temp folder also creates it.
            assertEquals(dir.resolve("obdavex_downloader").toString(), FileUtil.getProjectTempDir());
            assertTrue(Files.isDirectory(dir.resolve("obdavex_downloader")));
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        // The download path is the Downloads folder under the user's home.
        assertEquals(new File(System.getProperty("user.home"), "Downloads").getPath(), FileUtil.getDownloadPath());
    }

    @Test
    void findsToolInProjectExtDir(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("ext"));
        // A file whose name merely begins with the tool name still matches.
        Files.writeString(dir.resolve("ext/mytool-1.0"), "");
        Files.writeString(dir.resolve("ext/ffprobe"), "");
        Files.writeString(dir.resolve("ext/N_m3u8DL-RE"), "");
        String userDir = System.getProperty("user.dir");
        // The ext folder is resolved against user.dir, so changing it redirects the lookup.
        System.setProperty("user.dir", dir.toString());
        try {
            // fault: they looked in a folder named "nullext"
            assertEquals(dir.resolve("ext/mytool-1.0").toString(), FileUtil.getExecutorPathFromExtDir("mytool"));
            assertNull(FileUtil.getExecutorPathFromExtDir("other"));
            assertEquals(dir.resolve("ext/ffprobe").toString(), FfprobeUtil.getFFprobePathFromExtDir());
            assertEquals(dir.resolve("ext/N_m3u8DL-RE").toString(), NM3u8DLUtil.getNM3u8DLPathFromExtDir());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    @Test
    void renamesRecordedSegmentsByCreationTime(@TempDir Path dir) throws Exception {
        for (int i = 0; i < 3; i++) {
            // All three files share one modification time, so their new names collide.
            Files.writeString(dir.resolve("live_" + i + ".ts"), "x" + i).toFile().setLastModified(1748327422000L);
        }
        Files.writeString(dir.resolve("other.txt"), "");
        // In the returned regex each date field becomes a digit class, and an optional _n suffix
        // is added so the renamed files match.
        String pattern = SegmentFileRenameUtil.renameSegmentFiles(dir.toFile(), "live_(\\d+)\\.ts", "%Y%m%d_%H%M%S");
        assertEquals("live_(\\d{4,}\\d{2,}\\d{2,}_\\d{2,}\\d{2,}\\d{2,}(?:_\\d+)?)\\.ts", pattern);
        Set<String> names = new TreeSet<>(List.of(dir.toFile().list()));
        // other.txt is untouched and no segment is lost to a name clash.
        assertEquals(4, names.size());
        assertTrue(names.contains("other.txt"));
        // the first takes the time; a name taken already gets _segment number, which the pattern allows
        assertEquals(3, names.stream().filter(n -> n.matches(pattern)).count());
        assertEquals(3, names.stream().filter(n -> n.matches("live_\\d{8}_\\d{6}(_[12])?\\.ts")).count());
        // A format with no known field leaves the pattern unchanged.
        assertEquals("live_(\\d+)\\.ts", SegmentFileRenameUtil.renameSegmentFiles(dir.toFile(), "live_(\\d+)\\.ts", "%Q"));
        // fault: day-of-year, hour-of-am-pm and fraction letters stayed literal in the pattern
        File sub = Files.createDirectories(dir.resolve("sub")).toFile();
        Files.writeString(dir.resolve("sub/seg_0.ts"), "");
        // Java-style letters work as well, including the day-of-year and fraction fields.
        String subPattern = SegmentFileRenameUtil.renameSegmentFiles(sub, "seg_(\\d+)\\.ts", "yyyyDDD_hhmmssSSS");
        assertTrue(sub.list()[0].matches(subPattern), sub.list()[0] + " vs " + subPattern);
        assertTrue(SegmentFileRenameUtil.isValidSegmentExtFormat("yyyyMMdd_HHmmss"));
        // A hyphenated format is rejected.
        assertFalse(SegmentFileRenameUtil.isValidSegmentExtFormat("yyyy-MM"));
    }
}
