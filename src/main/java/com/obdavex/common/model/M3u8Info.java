/*
 * Models one playlist segment: its position, length and address and its key and map entries, as a
 * serializable Lombok bean.
 */
package com.obdavex.common.model;

import lombok.Data;

import java.io.Serializable;
import java.time.Duration;

/**
 * M3U8.
 *
 */
@Data
public class M3u8Info implements Serializable {
    private static final long serialVersionUID = 6242780037164324101L;

    private int index;

    private Duration duration;

    private String url;

    private M3u8XKey xKey;

    private M3u8XMap xMap;

    @Override
    public String toString() {
        // Lombok skips its own toString because this one exists; the url is single-quoted so an
        // empty or space-padded value stays visible.
        return "M3u8Info{index=" + index + ", duration=" + duration + ", url='" + url + "', xKey=" + xKey + ", xMap="
                + xMap + "}";
    }
}
