/*
 * Checks that FfmpegUtil and FfprobeUtil read the same facts from small files that ffmpeg makes
 * once, checks the ffplay command that FfprobeUtil builds from a VideoInfo, and checks where the
 * helper programs are looked up. makeMedia runs once before all tests and writes three files into
 * the class-wide temp folder: a two-second mp4 with video and sine audio, a copy of it with a
 * one-cue subtitle track, and a video-only mkv with a shifted start. The tests only read these
 * files. assertFacts holds the facts that both parsers must report for the two mp4 files. The last
 * test starts a second JVM whose PATH holds only the temp folder.
 */
package com.obdavex.common.utils;

import com.obdavex.common.enums.FileExtEnum;
import com.obdavex.common.exceptions.ResourceNotFountException;
import com.obdavex.common.model.DownloadConfig;
import com.obdavex.common.model.MediaMeta;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;
import com.obdavex.common.model.VideoStreamInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 11-13: media facts with ffmpeg and ffprobe, the ffplay command, finding the helper programs.
 */
class MediaToolsTest {

    @TempDir
    static File dir;
    /**
     * These are the paths of the three media files; makeMedia sets them before any test reads
     * them.
     */
    static String plain, withSub, offset;

    @BeforeAll
    static void makeMedia() throws Exception {
        plain = new File(dir, "plain.mp4").getPath();
        withSub = new File(dir, "sub.mp4").getPath();
        offset = new File(dir, "offset.mkv").getPath();
        File srt = new File(dir, "s.srt");
        Files.writeString(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nhello\n");
        // The three ffmpeg calls run as one shell line joined by &&, so the later calls, which
        // read plain.mp4, run only if it was written. -t 2 cuts the endless lavfi sources to two
        // seconds, -c:s mov_text re-encodes the SRT cue for the mp4, and -output_ts_offset 1.4
        // moves the mkv's start.
        ProcessUtil.runCmd("ffmpeg -v error -f lavfi -i testsrc=size=320x240:rate=25 -f lavfi -i sine -t 2 -pix_fmt yuv420p " + plain
                + " && ffmpeg -v error -i " + plain + " -i " + srt + " -map 0 -map 1 -c copy -c:s mov_text " + withSub
                + " && ffmpeg -v error -i " + plain + " -map 0:v -t 1.5 -c copy -output_ts_offset 1.4 " + offset);
    }

    /**
     * Every expected value follows from the ffmpeg line above: h264 video at 320x240, 25 fps and
     * yuv420p as stream 0 of input 0, AAC mono audio from the sine source, exactly two seconds
     * from a zero start, and the isom brand of the mp4 container.
     */
    static void assertFacts(MediaMeta meta, String name) {
        VideoStreamInfo video = MediaHelper.checkAndGetVideoStream(meta);
        assertEquals("h264", video.getPackageFormat());
        assertEquals("320x240", video.getResolutionRatio());
        assertEquals("25", video.getVideoFps());
        assertEquals("yuv420p", video.getColorFormat());
        assertEquals("0:0", video.getIndex());
        assertEquals("aac/44100Hz/mono", MediaHelper.formatAudioDesc(meta));
        assertEquals("aac", MediaHelper.checkAndGetAudioStream(meta).getPackageFormat());
        assertEquals(Duration.ofSeconds(2), meta.getDuration());
        assertEquals(Duration.ZERO, meta.getStart());
        assertEquals("isom", meta.getMajorBrand());
        assertEquals(name, meta.getName());
        assertEquals(FileExtEnum.mp4, meta.getFileExtEnum());
    }

    // job 11
    @Test
    void ffmpegMediaMeta() throws Exception {
        MediaMeta meta = FfmpegUtil.extractMediaMeta(plain);
        assertFacts(meta, "plain.mp4");
        // The plain file has no subtitle stream, so the nullable getter gives null while the
        // checkAndGet form throws.
        assertNull(meta.getFirstSubtitleStream());
        assertThrows(ResourceNotFountException.class, () -> MediaHelper.checkAndGetSubtitleStream(meta));

        // fault 6: the subtitle stream, not the audio one
        MediaMeta sub = FfmpegUtil.extractMediaMeta(withSub);
        // The stream's ext is srt even though its codec is mov_text, so ext is not copied from the
        // codec name.
        assertEquals("srt", MediaHelper.checkAndGetSubtitleStream(sub).getExt());
        assertEquals("mov_text", sub.getFirstSubtitleStream().getPackageFormat());

        // faults 4 and 5: "Duration: 00:00:03.12, start: 1.400000"
        MediaMeta shifted = FfmpegUtil.extractMediaMeta(offset);
        // Both values are read to the millisecond: 3.12 s becomes 3120 ms and a start of 1.4 s
        // becomes 1400 ms.
        assertEquals(Duration.ofMillis(3120), shifted.getDuration());
        assertEquals(Duration.ofMillis(1400), shifted.getStart());
        // The mkv maps only the video stream, so formatAudioDesc returns its no-audio text instead
        // of throwing, while checkAndGetAudioStream still throws.
        assertEquals("无音频", MediaHelper.formatAudioDesc(shifted));
        assertThrows(ResourceNotFountException.class, () -> MediaHelper.checkAndGetAudioStream(shifted));
        // issue 12: mkv prints no kb/s, so the bitrate stays unset (not the 25 fps)
        assertNull(MediaHelper.checkAndGetVideoStream(shifted).getBitrate());
        // Worked: 40 min is 2400 s, plus 50.31 s gives 2450.31 s, which is 2450310 ms.
        assertEquals(Duration.ofMillis(2450_310), MediaHelper.parseDuration("00:40:50.31"));

        // The raw text must begin at ffmpeg's input description and must not include the complaint
        // ffmpeg prints when it is given no output file.
        String str = FfmpegUtil.extractMediaMetaStr(withSub);
        assertTrue(str.startsWith("Input #0") && str.contains("Subtitle: mov_text"), str);
        assertFalse(str.contains("At least one output"), str);

        // A missing path throws FileNotFoundException rather than returning an empty meta.
        assertThrows(FileNotFoundException.class, () -> FfmpegUtil.extractMediaMeta(new File(dir, "none.mp4").getPath()));
        // The extension lookup ignores case; a name that matches no FileExtEnum throws.
        assertEquals(FileExtEnum.mkv, MediaHelper.checkAndGetFileExt("MKV"));
        assertThrows(ResourceNotFountException.class, () -> MediaHelper.checkAndGetFileExt("nope"));
    }

    // job 12
    @Test
    void ffprobeMediaMetaAndPlayCmd() throws Exception {
        // The ffprobe parser must give the same facts as the ffmpeg parser, and the same 1.4 s
        // start for the mkv.
        MediaMeta meta = FfprobeUtil.extractMediaMeta(withSub);
        assertFacts(meta, "sub.mp4");
        assertEquals("srt", meta.getFirstSubtitleStream().getExt());
        assertEquals(Duration.ofMillis(1400), FfprobeUtil.extractMediaMeta(offset).getStart());

        // A LinkedHashMap keeps insertion order, and the expected command depends on that order.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("User-Agent", "UA 1");
        headers.put("Referer", "http://127.0.0.1/");
        headers.put("Cookie", "a=\"b\"");
        headers.put("Origin", "");
        VideoInfo info = new VideoInfo();
        info.setDownloadConfig(new DownloadConfig().setHeaders(headers));
        info.addVideoItem(new VideoInfoItem().setBaseUrl("http://127.0.0.1/a/../v.m3u8"));
        // User-Agent goes to its own -user_agent option. Referer and Cookie are joined into one
        // -headers value with a bash $'\r\n' between them. Quotes inside a value are escaped with
        // backslashes, the empty Origin is left out, and the URL has "a/.." resolved before it is
        // quoted.
        assertEquals("ffplay -user_agent \"UA 1\"  -headers \"Referer: http://127.0.0.1/\"$'\\r\\n'\"Cookie: a=\\\"b\\\"\""
                + " \"http://127.0.0.1/v.m3u8\"", FfprobeUtil.createPlayCmd(info));
        info.getDownloadConfig().setHeaders(null);
        info.getSelectedVideoInfoItem().setBaseUrl(plain);
        // With no headers and a local path, the command is only ffplay and the quoted path.
        assertEquals("ffplay \"" + plain + "\"", FfprobeUtil.createPlayCmd(info));
    }

    // job 13: yt-dlp from Debian, the other two from stubs/bin on the PATH
    @Test
    void helperProgramsFound() throws Exception {
        // Each program is expected by its bare name, that is, found on the PATH; the
        // installed-path lookup finds nothing on this machine.
        assertEquals("yt-dlp", YtDlpHelper.getYtDlpPath());
        assertTrue(YtDlpHelper.exist());
        assertEquals("N_m3u8DL-RE", NM3u8DLUtil.getNM3u8DLPath());
        assertEquals("DanmakuFactory", DanmakuFactoryHelper.getDanmakuFactoryPath());
        assertNull(DanmakuFactoryHelper.getPathFromInstalledPath());

        // finds 7 and 27: on a PATH without the programs both helpers still load and give no path
        ProcessBuilder java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), NoPrograms.class.getName())
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        // ProcessBuilder starts from this JVM's environment, so only PATH is replaced, with a
        // folder that holds none of the programs; the child's stderr is thrown away.
        java.environment().put("PATH", dir.getPath());
        // readAllBytes returns only when the child closes its stdout at exit, and the text is
        // compared exactly, so no newline may be printed.
        assertEquals("false null", new String(java.start().getInputStream().readAllBytes()));
    }

    /**
     * This is the entry point of the child JVM. It prints the two results separated by one space.
     */
    static class NoPrograms {
        public static void main(String[] args) {
            System.out.print(YtDlpHelper.exist() + " " + DanmakuFactoryHelper.getDanmakuFactoryPath());
            System.exit(0); // ProcessUtil's idle pool threads would keep the JVM for a minute
        }
    }
}
