/*
 * Describes one row of a live-room table for EasyExcel. Each field is a column whose header text
 * comes from @ExcelProperty, and the style annotations set column widths and row heights.
 */
package com.obdavex.common.model;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;
import lombok.Data;

/**
 * No chained setters: EasyExcel reads rows back only through void setters.
 */
@Data
@HeadRowHeight(20)
@ContentRowHeight(18)
public class LiveTableExportModel {


    /**
     * Every field is a String, so statuses, quality lists and times must be turned into text
     * before a row is filled.
     */
    @ExcelProperty("直播间链接")
    @ColumnWidth(18)
    private String liveRoomUrl;

    @ExcelProperty("主播名称")
    @ColumnWidth(20)
    private String author;

    @ExcelProperty("直播标题")
    @ColumnWidth(18)
    private String title;

    @ExcelProperty("备注")
    @ColumnWidth(18)
    private String note;

    @ExcelProperty("自动录制信息")
    @ColumnWidth(18)
    private String autoRecordInfo;

    @ExcelProperty("清晰度列表")
    @ColumnWidth(18)
    private String qualityList;

    @ExcelProperty("当前清晰度")
    @ColumnWidth(18)
    private String quality;

    @ExcelProperty("当前状态")
    @ColumnWidth(18)
    private String curStatus;

    @ExcelProperty("录制链接")
    @ColumnWidth(18)
    private String playUrl;

    @ExcelProperty("开始时间")
    @ColumnWidth(18)
    private String startTime;

    /**
     * Kept as text like startTime, so any date formatting happens before export.
     */
    @ExcelProperty("创建时间")
    @ColumnWidth(18)
    private String crateTime;



}
