/*
 * One live room event: its type and optional gift data; the one-argument constructor leaves
 * giftData null.
 */
package com.obdavex.common.model;

import cn.hutool.json.JSONObject;

import com.obdavex.common.enums.DanmakuType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DanmakuStatisticSingleItem {
    private DanmakuType type;
    private JSONObject giftData;

    public DanmakuStatisticSingleItem(DanmakuType type){
        this.type = type;
    }
}
