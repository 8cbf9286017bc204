/*
 * Reads a playlist file as UTF-8, lets M3u8Util parse it against a base URL, and prints each
 * parsed segment as its index, its duration in seconds and its URL, separated by tabs.
 */
import com.obdavex.common.model.M3u8File;
import com.obdavex.common.model.M3u8Info;
import com.obdavex.common.utils.M3u8Util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 读取一个 HLS 播放列表文件，打印每个分片的时长和绝对地址。
 * Usage: PrintSegments <playlist.m3u8> [playlist url]; without a url, segments resolve against
 * the playlist's folder.
 */
public class PrintSegments {

    public static void main(String[] args) throws Exception {
        // Made absolute first, so that a bare file name still has a parent folder to fall back on
        // as the base.
        Path playlist = Path.of(args[0]).toAbsolutePath();
        String masterUrl = args.length > 1 ? args[1] : playlist.getParent().toString();
        String content = Files.readString(playlist, StandardCharsets.UTF_8);
        M3u8File m3u8File = M3u8Util.parseM3u8File(masterUrl, content);
        for (M3u8Info m3u8Info : m3u8File.getExtInfoList()) {
            // Dividing milliseconds by 1000.0 keeps the fraction, so 2500 ms prints as 2.500 s.
            System.out.printf("%d\t%.3f s\t%s%n", m3u8Info.getIndex(),
                    m3u8Info.getDuration().toMillis() / 1000.0, m3u8Info.getUrl());
        }
    }
}
