/*
 * Reads a video-list callback payload and decides which items to download, which to record and
 * which count as new. Items come from the nested result when it has any, and otherwise from the
 * payload's own list. An item is new when its newData flag is true. If no item carries the flag at
 * all, every item counts as new. New items are picked only when the payload's update flag is true.
 * Last update time and result message use the nested result first.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public final class VideoListCallbackPayloadHelper {

    private VideoListCallbackPayloadHelper() {
    }

    /**
     * Prefers the result's list, but an empty result list falls through to the payload's list
     * instead of hiding it. A non-empty list is returned as the caller's own list, not a copy.
     */
    public static List<VideoListItem> getFullVideoList(VideoListCallbackPayload payload) {
        if (payload == null) {
            return Collections.emptyList();
        }
        VideoListMonitorResult result = payload.getResult();
        if (result != null && CollUtil.isNotEmpty(result.getVideoListItemList())) {
            return result.getVideoListItemList();
        }
        if (CollUtil.isNotEmpty(payload.getVideoListItemList())) {
            return payload.getVideoListItemList();
        }
        return Collections.emptyList();
    }

    /**
     * Download lists are produced only for update callbacks. Any other callback gives nothing,
     * even when its items are flagged new.
     */
    public static List<VideoListItem> getItemsForDownload(VideoListCallbackPayload payload) {
        if (payload == null || !Boolean.TRUE.equals(payload.getUpdate())) {
            return Collections.emptyList();
        }
        return getNewItems(payload);
    }

    /**
     * On an update that has new items, only those are recorded. In every other case the full list
     * is recorded, including an update where every flagged item is false.
     */
    public static List<VideoListItem> getItemsForRecord(VideoListCallbackPayload payload) {
        if (payload == null) {
            return Collections.emptyList();
        }
        if (Boolean.TRUE.equals(payload.getUpdate())) {
            List<VideoListItem> newItems = getNewItems(payload);
            if (CollUtil.isNotEmpty(newItems)) {
                return newItems;
            }
        }
        return getFullVideoList(payload);
    }

    /**
     * An item's own newData value decides. An item without the flag counts as new only when no
     * item in the list carries it, which matches getNewItems returning the whole list in that
     * case.
     */
    public static boolean isNewItem(VideoListCallbackPayload payload, VideoListItem item) {
        if (payload == null || item == null || !Boolean.TRUE.equals(payload.getUpdate())) {
            return false;
        }
        if (item.getNewData() != null) {
            return Boolean.TRUE.equals(item.getNewData());
        }
        return !hasNewDataField(payload);
    }

    public static Date resolveLastUpdateTime(VideoListCallbackPayload payload) {
        if (payload == null) {
            return null;
        }
        VideoListMonitorResult result = payload.getResult();
        if (result != null && result.getLastUpdateTime() != null) {
            return result.getLastUpdateTime();
        }
        return payload.getLastUpdateTime();
    }

    public static String resolveResultMessage(VideoListCallbackPayload payload) {
        if (payload != null && payload.getResult() != null) {
            return payload.getResult().getMessage();
        }
        return null;
    }

    /**
     * Take flags true, false and null on three items: only the first is returned. With false, null
     * and null the result is empty, because some flag is set. With null, null and null all three
     * are returned. Null items are dropped from the filtered list but stay in a returned full
     * list.
     */
    private static List<VideoListItem> getNewItems(VideoListCallbackPayload payload) {
        List<VideoListItem> fullList = getFullVideoList(payload);
        if (CollUtil.isEmpty(fullList)) {
            return Collections.emptyList();
        }
        List<VideoListItem> newItems = fullList.stream()
                .filter(item -> item != null && Boolean.TRUE.equals(item.getNewData()))
                .collect(Collectors.toList());
        if (CollUtil.isNotEmpty(newItems)) {
            return newItems;
        }
        if (hasNewDataField(payload)) {
            return Collections.emptyList();
        }
        return fullList;
    }

    /**
     * Reads the full list again on each call, so it follows the same result-over-payload choice.
     */
    private static boolean hasNewDataField(VideoListCallbackPayload payload) {
        return getFullVideoList(payload).stream()
                .anyMatch(item -> item != null && item.getNewData() != null);
    }
}
