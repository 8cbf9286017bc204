/*
 * Checks that cookie text converts among a semicolon header, Netscape cookie-file lines and a JSON
 * array, and that each form is recognised. A header passes through Netscape and JSON and comes
 * back as the same string, so cookie order is kept at every step.
 */
package com.obdavex.common.utils;

import com.obdavex.common.enums.CookieFormatEnum;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CookieFormatUtilTest {

    @Test
    void convertsAmongHeaderNetscapeAndJson() {
        String header = "sid=abc; lang=zh";
        // A bare domain gains a leading dot and the subdomain flag TRUE. Header input carries no
        // path, security or expiry, so these are written as slash, FALSE and 0.
        String netscape = CookieFormatUtil.toNetscape(header, "site.test");
        assertTrue(netscape.startsWith("# Netscape HTTP Cookie File\n"));
        assertTrue(netscape.endsWith("\n.site.test\tTRUE\t/\tFALSE\t0\tsid\tabc\n.site.test\tTRUE\t/\tFALSE\t0\tlang\tzh\n"));
        String json = CookieFormatUtil.toJson(netscape);
        assertEquals("[{\"name\":\"sid\",\"value\":\"abc\",\"domain\":\".site.test\",\"path\":\"/\",\"secure\":false},"
                + "{\"name\":\"lang\",\"value\":\"zh\",\"domain\":\".site.test\",\"path\":\"/\",\"secure\":false}]", json);
        assertEquals(header, CookieFormatUtil.toHeader(json));
        assertEquals(Map.of("sid", "abc", "lang", "zh"), CookieFormatUtil.toMap(netscape));
        assertEquals(CookieFormatEnum.HEADER, CookieFormatUtil.detectFormat(header));
        assertEquals(CookieFormatEnum.NETSCAPE, CookieFormatUtil.detectFormat(netscape));
        assertEquals(CookieFormatEnum.JSON, CookieFormatUtil.detectFormat(json));
        // Whitespace-only input is not treated as any format.
        assertEquals(CookieFormatEnum.UNKNOWN, CookieFormatUtil.detectFormat(" "));
    }

    @Test
    void keepsHttpOnlyEntriesAndJsonFields() {
        // The line with the HttpOnly prefix is read as a cookie, while the later comment line is
        // skipped.
        String netscape = "# Netscape HTTP Cookie File\n#HttpOnly_.site.test\tTRUE\t/\tTRUE\t1700000000\ttok\tv1\n# note\n";
        assertEquals("tok=v1", CookieFormatUtil.toHeader(netscape));
        // The fractional expiry is truncated to whole seconds, secure true becomes TRUE, and the
        // bare domain still gains its dot.
        String one = CookieFormatUtil.toNetscape("{\"name\":\"a\",\"value\":\"1\",\"domain\":\"x.test\",\"secure\":true,\"expires\":1700000000.5}");
        assertTrue(one.endsWith("\n.x.test\tTRUE\t/\tTRUE\t1700000000\ta\t1\n"));
        // With no domain argument the host is localhost, with no dot and the flag FALSE.
        assertTrue(CookieFormatUtil.toNetscape("a=1").endsWith("\nlocalhost\tFALSE\t/\tFALSE\t0\ta\t1\n"));
        // Null and empty input give empty results rather than exceptions.
        assertEquals("", CookieFormatUtil.toHeader(null));
        assertEquals("[]", CookieFormatUtil.toJson(""));
    }
}
