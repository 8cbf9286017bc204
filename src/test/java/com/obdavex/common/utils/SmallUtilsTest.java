/*
 * Checks small helpers with fixed inputs: size formatting and parsing, dates, Chinese numerals,
 * key joining, and two encrypt and decrypt round trips. It also checks lookups that depend on this
 * machine: image formats from file content, installed fonts, path rules, and the folder the
 * classes run from.
 */
package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sizes, dates, numbers, keys, encryption, and files and fonts on this machine.
 */
class SmallUtilsTest {

    @Test
    void sizes() {
        // 1536 / 1024 = 1.5 KB, shown with two decimals; a value under 1024 stays in whole bytes.
        assertEquals("1.50KB", UnitTransferUtil.beautifyDownloadSize(1536));
        assertEquals("1.00MB", UnitTransferUtil.beautifyDownloadSize(1048576));
        assertEquals("100B", UnitTransferUtil.beautifyDownloadSize(100));
        // 1.5 × 1024³ = 1610612736 bytes.
        assertEquals(1610612736L, UnitTransferUtil.strUnitTransferToByte("1.5GB"));
        // lower-case units, which the pattern accepts
        assertEquals(1048576L, UnitTransferUtil.strUnitTransferToByte("1024kB"));
        // Text that does not parse gives -1, not an exception.
        assertEquals(-1L, UnitTransferUtil.strUnitTransferToByte("abc"));
        assertEquals("3.00GB", DownloadUtil.beautifyDownloadSize(3L << 30));
        assertEquals("1.50KB", DownloadUtil.beautifyDownloadSize(1536));
        // The second format uses one decimal: 3 << 40 is 3 TiB, and 5 << 19 is 2.5 MiB, shown with
        // only the letter M.
        assertEquals("3.0TB", DownloadUtil.beautifyDownloadSize2(3L << 40));
        assertEquals("2.5M", DownloadUtil.beautifyDownloadSize2(5L << 19));
        assertEquals("10B", DownloadUtil.beautifyDownloadSize2(10));
    }

    @Test
    void datesNumbersAndKeys() {
        assertEquals(1700000000000L, MyDateUtil.intToDate(1700000000000L).getTime());
        // The 13-digit value is taken as milliseconds, and the 10-digit one as seconds, which are
        // multiplied by 1000 to give the same instant.
        assertEquals(1700000000000L, MyDateUtil.intToDate(1700000000).getTime());
        // The cast picks the Long overload, and null input gives null.
        assertNull(MyDateUtil.intToDate((Long) null));
        assertEquals("零", NumberToChinese.convertToChinese(0));
        assertEquals("十五", NumberToChinese.convertToChinese(15));
        assertEquals("一千零一", NumberToChinese.convertToChinese(1001));
        // 10010 is one ten-thousand plus ten. The empty thousands and hundreds become a single
        // zero sign, and the ten is written with a leading one inside a larger number, unlike 15
        // on its own.
        assertEquals("一万零一十", NumberToChinese.convertToChinese(10010));
        // Trailing empty places give no zero sign.
        assertEquals("十万", NumberToChinese.convertToChinese(100000));
        assertEquals("一亿", NumberToChinese.convertToChinese(100000000));
        assertEquals("一亿二千三百四十五万六千七百八十九", NumberToChinese.convertToChinese(123456789));
        assertEquals("二百三十万一千二百三十四", NumberToChinese.convertToChinese(2301234));
        // null and empty parts are skipped, and the number is joined as text.
        assertEquals("a:1", KeyUtil.constructKey(":", "a", null, "", 1));
    }

    @Test
    void encryption() {
        assertEquals("secret 中文", RsaUtil.decrypt(RsaUtil.encrypt("secret 中文")));
        // A message encrypted with the Base64 public key is decrypted by the default decrypt, so
        // both use the same key pair.
        assertEquals("hi", RsaUtil.decrypt(RsaUtil.encrypt("hi", RsaUtil.getPublicKeyBase64())));
        String aes = DataEncryptUtil.encrypt("data 中文");
        // The ciphertext differs from the text, and the round trip restores the Chinese characters
        // too.
        assertNotEquals("data 中文", aes);
        assertEquals("data 中文", DataEncryptUtil.decrypt(aes));
    }

    @Test
    void imagesFontsAndPaths(@TempDir Path dir) throws Exception {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // the format comes from the content, not the name
        File png = dir.resolve("a.jpg").toFile();
        // Each file's name names the other format, so the expected results show detection by
        // content.
        ImageIO.write(img, "png", png);
        File jpg = dir.resolve("b.png").toFile();
        ImageIO.write(img, "jpg", jpg);
        assertEquals("PNG", ImageFormatChecker.getImageFormatByImageIO(png.getPath()));
        assertEquals("JPEG", ImageFormatChecker.getImageFormatByImageIO(jpg.getPath()));
        // A text file and a missing file both give "UNKNOWN" rather than an exception.
        assertEquals("UNKNOWN", ImageFormatChecker.getImageFormatByImageIO(Files.writeString(dir.resolve("c.txt"), "hi").toString()));
        assertEquals("UNKNOWN", ImageFormatChecker.getImageFormatByImageIO(dir.resolve("none").toString()));
        // DejaVu Sans: Debian's fonts-dejavu-core
        assertTrue(FontUtil.checkFontInstalled("DejaVu Sans"));
        assertFalse(FontUtil.checkFontInstalled("No Such Font 42"));
        // Chinese characters, full-width brackets, hyphens and underscores pass, but a space does
        // not.
        assertTrue(MyPathUtil.isValidPath("/home/u/视频【1】/a-b_c.mp4"));
        assertFalse(MyPathUtil.isValidPath("/a b"));
        // The temp rule accepts a Windows path with backslashes and rejects a name with a dot.
        assertTrue(MyPathUtil.isTempValidPath("C:\\tmp\\a_b-1"));
        assertFalse(MyPathUtil.isTempValidPath("/tmp/a.b"));
        // run from target/classes, the folder above is target
        File classes = new File(InstallationPathUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The installation folder is the parent of the classes' code-source folder, and file paths
        // are joined onto it.
        assertEquals(classes.getParent(), InstallationPathUtil.getInstallationDirectory());
        assertEquals(new File(classes.getParent(), "data.cbox").getPath(), InstallationPathUtil.getFilePathInInstallation("data.cbox"));
    }
}
