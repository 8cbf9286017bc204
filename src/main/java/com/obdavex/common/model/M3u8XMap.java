/*
 * Describes one media-initialization map entry of an M3U8 playlist: its URI, optional byte range,
 * a position index and a local file. Identity is the URI plus byte range only, so entries at
 * different positions or with different files compare as equal. Setters return the same instance
 * for chaining.
 */
package com.obdavex.common.model;

import java.io.File;
import java.io.Serial;
import java.io.Serializable;
import java.util.Objects;

public class M3u8XMap implements Serializable {
    @Serial
    private static final long serialVersionUID = 8476178247175524803L;

    private String uri;
    private String byteRange;
    /**
     * Defaults to 0 until setIndex is called.
     */
    private int index;
    private File xmapFile;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        M3u8XMap m3u8XMap = (M3u8XMap) o;
        // index and xmapFile are ignored, so a hash set of these entries keeps one entry per
        // distinct URI and byte range even when that pair appears at several positions.
        return Objects.equals(uri, m3u8XMap.uri) && Objects.equals(byteRange, m3u8XMap.byteRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, byteRange);
    }

    public String getUri() {
        return this.uri;
    }

    public String getByteRange() {
        return this.byteRange;
    }

    public int getIndex() {
        return this.index;
    }

    public File getXmapFile() {
        return this.xmapFile;
    }

    public M3u8XMap setUri(final String uri) {
        this.uri = uri;
        return this;
    }

    public M3u8XMap setByteRange(final String byteRange) {
        this.byteRange = byteRange;
        return this;
    }

    public M3u8XMap setIndex(final int index) {
        this.index = index;
        return this;
    }

    public M3u8XMap setXmapFile(final File xmapFile) {
        this.xmapFile = xmapFile;
        return this;
    }

    public String toString() {
        return "M3u8XMap(uri=" + this.getUri() + ", byteRange=" + this.getByteRange() + ", index=" + this.getIndex() + ", xmapFile=" + this.getXmapFile() + ")";
    }

    public M3u8XMap() {
    }
}
