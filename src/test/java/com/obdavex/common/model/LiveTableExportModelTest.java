/*
 * Writes one LiveTableExportModel row to an xlsx file with EasyExcel and reads it back in two
 * ways: as the model, which must equal the original, and as raw cells with headRowNumber(0), so
 * that the header row itself comes back as row 0 and its first cell shows the column title of the
 * room URL.
 */
package com.obdavex.common.model;

import com.alibaba.excel.EasyExcel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LiveTableExportModelTest {

    @Test
    void rowWrittenToXlsxReadsBack(@TempDir File dir) {
        LiveTableExportModel row = new LiveTableExportModel();
        row.setLiveRoomUrl("http://127.0.0.1/room/1");
        row.setAuthor("主播");
        row.setTitle("title");
        row.setQuality("1080P");
        row.setStartTime("2024-01-02 03:04:05");
        File xlsx = new File(dir, "live.xlsx");
        EasyExcel.write(xlsx, LiveTableExportModel.class).sheet("live").doWrite(List.of(row));

        List<LiveTableExportModel> back = EasyExcel.read(xlsx).head(LiveTableExportModel.class).sheet().doReadSync();
        assertEquals(List.of(row), back);
        List<Map<Integer, String>> raw = EasyExcel.read(xlsx).headRowNumber(0).sheet().doReadSync();
        assertEquals("直播间链接", raw.get(0).get(0));
    }
}
