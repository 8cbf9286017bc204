/*
 * Checks the text formats of two models. DmInfoItem renders one danmaku as a <d> XML element whose
 * p attribute holds comma-separated fields, and DanmakuStatisticItem's toString gives JSON. The
 * XML is parsed back with Hutool, so text, tag and field positions are checked as a parser reads
 * them.
 */
package com.obdavex.common.model;

import cn.hutool.core.util.XmlUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.obdavex.common.utils.DurationUtil;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class DmInfoItemTest {

    @Test
    void danmakuLineParsesAsXml() {
        DmInfoItem item = new DmInfoItem().setText("你好 world").setDuration(Duration.ofMillis(12_345)).setUserId("42");
        Element d = XmlUtil.parseXml(item.toXmlItem()).getDocumentElement();
        assertEquals("d", d.getTagName());
        assertEquals("你好 world", d.getTextContent());
        String[] p = d.getAttribute("p").split(",");
        assertEquals(8, p.length);
        // A duration of 12,345 ms is written in seconds with three decimals: 12.345.
        assertEquals("12.345", p[0]);
        // Field 3 holds 0xFFFFFF written in decimal, 16777215.
        assertEquals(String.valueOf(0xFFFFFF), p[3]);
        assertEquals("42", p[6]);
        // without a duration: offsetTime first and one more trailing field
        String[] q = XmlUtil.parseXml(new DmInfoItem().setText("x").setOffsetTime(7).toXmlItem())
                .getDocumentElement().getAttribute("p").split(",");
        assertEquals(9, q.length);
        assertEquals("7", q[0]);
        // fault: the text is escaped for XML
        assertEquals("Tom & Jerry <3", XmlUtil.parseXml(new DmInfoItem().setText("Tom & Jerry <3").toXmlItem()).getDocumentElement().getTextContent());
    }

    @Test
    void statisticsAsJson() {
        DanmakuStatisticItem stat = new DanmakuStatisticItem();
        stat.setDuration(Duration.ofSeconds(65));
        stat.setDanmakuCount(5);
        stat.setGiftData(new JSONObject().set("rose", 2));
        JSONObject json = JSONUtil.parseObj(stat.toString());
        assertEquals(5, json.getInt("danmakuCount"));
        assertEquals(2, json.getJSONObject("giftData").getInt("rose"));
        assertEquals(DurationUtil.getShortDuration(Duration.ofSeconds(65)), json.getStr("duration"));
        // endTime is never set by the test, so only its yyyy-MM-dd HH:mm:ss shape is checked.
        assertTrue(json.getStr("endTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
