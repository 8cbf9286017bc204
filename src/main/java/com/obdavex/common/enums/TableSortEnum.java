/*
 * Table sort orders by creation time, streamer info or recording status, each ascending or
 * descending.
 */
package com.obdavex.common.enums;

public enum TableSortEnum {
    CreateTimeAsc("创建时间顺序"), CreateTimeDesc("创建时间逆序"),
    RoomInfoAsc("主播信息顺序"), RoomInfoDesc("主播信息逆序"),
    StatusAsc("录制状态顺序"), StatusDesc("录制状态逆序");

    String desc;

    TableSortEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
