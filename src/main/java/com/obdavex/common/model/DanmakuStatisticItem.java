/*
 * Tallies chat, entry, gift and like events over a duration, plus per-gift data; Lombok @Data adds
 * accessors, equals and hashCode, while toString is written by hand.
 */
package com.obdavex.common.model;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.json.JSONObject;

import com.obdavex.common.utils.DurationUtil;

import lombok.Data;

import java.time.Duration;
import java.time.LocalDateTime;

@Data
public class DanmakuStatisticItem {
    private Duration duration;
    private int danmakuCount;
    private int enterCount;
    private int giftCount;
    private int likeCount;
    private JSONObject giftData;

    @Override
    public String toString(){
        JSONObject jsonObject = new JSONObject();
        // endTime is the wall clock when toString runs, not a stored field, so two calls on the
        // same object can give different text.
        jsonObject.put("endTime",LocalDateTimeUtil.format(LocalDateTime.now(),"yyyy-MM-dd HH:mm:ss"));
        jsonObject.put("duration",DurationUtil.getShortDuration(duration));
        jsonObject.put("danmakuCount",danmakuCount);
        jsonObject.put("enterCount",enterCount);
        jsonObject.put("giftCount",giftCount);
        jsonObject.put("likeCount",likeCount);
        jsonObject.put("giftData",giftData);
        return jsonObject.toString();
    }
}
