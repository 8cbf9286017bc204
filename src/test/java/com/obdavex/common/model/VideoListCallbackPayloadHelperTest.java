/*
 * Pins how VideoListCallbackPayloadHelper picks items from a VideoListCallbackPayload. A non-empty
 * result list takes precedence over the payload's own list. If any item carries a newData flag,
 * only items flagged true are new; if none is flagged, every item counts as new. Download also
 * needs update set, while record takes the new items or, when none is new, the whole list; a null
 * payload gives an empty list.
 */
package com.obdavex.common.model;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;

import static com.obdavex.common.model.VideoListCallbackPayloadHelper.*;
import static org.junit.jupiter.api.Assertions.*;

class VideoListCallbackPayloadHelperTest {

    private static VideoListItem item(Boolean newData) {
        return new VideoListItem().setNewData(newData);
    }

    @Test
    void mixedFlagsGiveOnlyTheNewItems() {
        VideoListItem yes = item(true), no = item(false), unflagged = item(null);
        VideoListCallbackPayload payload = new VideoListCallbackPayload().setUpdate(true)
                .setVideoListItemList(List.of(item(null)))
                .setResult(new VideoListMonitorResult().setVideoListItemList(List.of(yes, no, unflagged))
                        .setMessage("ok").setLastUpdateTime(new Date(2000)))
                .setLastUpdateTime(new Date(1000));
        // The result's three items are used, not the payload's own one-item list.
        assertEquals(List.of(yes), getItemsForDownload(payload));
        assertEquals(List.of(yes), getItemsForRecord(payload));
        assertTrue(isNewItem(payload, yes));
        assertFalse(isNewItem(payload, unflagged));
        assertEquals("ok", resolveResultMessage(payload));
        // The result's time of 2000 is preferred over the payload's 1000.
        assertEquals(new Date(2000), resolveLastUpdateTime(payload));
    }

    @Test
    void unflaggedItemsAllCountAsNew() {
        List<VideoListItem> list = List.of(item(null), item(null));
        // empty result list: the payload's own list is used
        VideoListCallbackPayload payload = new VideoListCallbackPayload().setUpdate(true).setVideoListItemList(list)
                .setResult(new VideoListMonitorResult().setVideoListItemList(List.of()));
        assertEquals(list, getItemsForDownload(payload));
        assertTrue(isNewItem(payload, list.get(0)));
        // without update nothing is downloaded, but everything is recorded
        payload.setUpdate(null);
        assertTrue(getItemsForDownload(payload).isEmpty());
        assertEquals(list, getItemsForRecord(payload));
    }

    @Test
    void flaggedButNoneNewDownloadsNothingAndRecordsAll() {
        List<VideoListItem> list = List.of(item(false), item(null));
        // With no result, the payload's list is used; the false flag makes the list flagged, so
        // the unflagged item is not new.
        VideoListCallbackPayload payload = new VideoListCallbackPayload().setUpdate(true).setVideoListItemList(list);
        assertTrue(getItemsForDownload(payload).isEmpty());
        assertEquals(list, getItemsForRecord(payload));
        assertFalse(isNewItem(payload, list.get(1)));
        assertTrue(getItemsForRecord(null).isEmpty());
    }
}
