/*
 * Three event types: request header, response header and fetched data.
 */
package com.obdavex.common.browser.model;

public enum EventTypeEnum {
    REQUEST_HEADER,
    RESPONSE_HEADER,
    GET_DATA;
}
