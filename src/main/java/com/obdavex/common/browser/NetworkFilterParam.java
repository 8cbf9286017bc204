/*
 * Holds the state of one network capture: compiled patterns for URL, pass-through URL, body and
 * resource type, a target URL, latches for bodies and headers, and an event subscription. Captured
 * events are merged per URL into networkFilterItemMap by addNetworkFilterItem, which then hands
 * each incoming event to an optional consumer. Lombok generates getters and setters that return
 * this, so fields can be set in one chained expression.
 */
package com.obdavex.common.browser;

import com.obdavex.common.browser.model.EventTypeEnum;
import com.obdavex.common.browser.model.NetworkFilterItem;
import com.obdavex.common.browser.model.NetworkFilterRequest;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.Network;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.regex.Pattern;

@Data
@Accessors(chain = true)
public class NetworkFilterParam {

    Network network;

    Pattern urlPattern;

    Pattern urlPassPattern;

    Pattern bodyPattern;

    Pattern resourceTypePattern;

    /**
     * Keyed by URL, so several events, or several requests, for the same URL merge into one item.
     */
    Map<String, NetworkFilterItem> networkFilterItemMap = new HashMap<>();

    CountDownLatch getBodycountDownLatch;

    CountDownLatch getHeaderCountdownLatch;

    Subscription responseBytesReceivedSubscription;

    int curCountdown;

    NetworkFilterRequest networkFilterRequest;

    String destUrl;

    Consumer<NetworkFilterItem> consumer;

    public void addNetworkFilterItem(NetworkFilterItem networkFilterItem){
        // The first event for a URL is stored as is, but a response-header event first gets a new item
        // to fill. Later events update only the fields of their own type, and only when that payload is
        // non-null.
        NetworkFilterItem oldNetworkFilterItem = networkFilterItemMap.get(networkFilterItem.getUrl());
        // Example: a response-header event for an unseen URL creates a fresh item here, then falls
        // into the branch below, so its headers land in responseHeaders, not headers.
        if (oldNetworkFilterItem == null && EventTypeEnum.RESPONSE_HEADER.equals(networkFilterItem.getEventTypeEnum())) {
            oldNetworkFilterItem = new NetworkFilterItem(networkFilterItem.getUrl(), null, EventTypeEnum.RESPONSE_HEADER).setMethod(networkFilterItem.getMethod());
            networkFilterItemMap.put(networkFilterItem.getUrl(), oldNetworkFilterItem);
        }
        if (oldNetworkFilterItem != null) {
            // A GET_DATA event with null data, or a header event with null headers, changes
            // nothing here but is still passed to the consumer.
            if (EventTypeEnum.GET_DATA.equals(networkFilterItem.getEventTypeEnum()) && networkFilterItem.getData() != null) {
                // 如果是请求数据事件，则更新数据
                oldNetworkFilterItem.setData(networkFilterItem.getData());
                if (networkFilterItem.getMethod() != null) {
                    oldNetworkFilterItem.setMethod(networkFilterItem.getMethod());
                }
                if (networkFilterItem.getMimeType() != null) {
                    oldNetworkFilterItem.setMimeType(networkFilterItem.getMimeType());
                }
            } else if (EventTypeEnum.RESPONSE_HEADER.equals(networkFilterItem.getEventTypeEnum()) && networkFilterItem.getHeaders() != null) {
                // 如果是响应头事件，则更新响应头
                oldNetworkFilterItem.setResponseHeaders(networkFilterItem.getHeaders());
            } else if (EventTypeEnum.REQUEST_HEADER.equals(networkFilterItem.getEventTypeEnum()) && networkFilterItem.getHeaders() != null) {
                // 如果是请求头事件，则更新请求头
                oldNetworkFilterItem.setHeaders(networkFilterItem.getHeaders());
            }
        } else {
            // Only non-response-header events reach here for an unseen URL; the object is stored
            // as is, and later events for that URL update this same object.
            networkFilterItemMap.put(networkFilterItem.getUrl(), networkFilterItem);
        }
        // The consumer receives the incoming event, not the merged item, so it sees only that
        // event's own fields.
        if (consumer != null) {
            consumer.accept(networkFilterItem);
        }
    }
}
