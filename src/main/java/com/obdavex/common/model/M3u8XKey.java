/*
 * Holds one encryption-key entry of an M3U8 playlist: its method, URI, IV text, key id, key format
 * and format version, plus raw key and IV bytes. Setters return the same instance so calls can be
 * chained. Equality and hashing use only method, uri, iv, keyFormat and keyFormatVersion, so
 * entries that differ only in keyId or in their byte arrays count as the same key.
 */
package com.obdavex.common.model;

import java.io.Serial;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class M3u8XKey implements Serializable {
    @Serial
    private static final long serialVersionUID = 2343438169019430710L;
    /**
     * Fields are package-private, so classes in the same package can read and write them without
     * the accessors.
     */
    String method;
    String uri;
    String iv;
    String keyId;
    String keyFormat;
    String keyFormatVersion;
    byte[] keyByte;
    byte[] ivByte;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        M3u8XKey m3u8XKey = (M3u8XKey) o;
        // keyId, keyByte and ivByte are left out on purpose: two entries with the same attribute
        // strings are equal even if one has loaded key bytes and the other has not.
        return Objects.equals(method, m3u8XKey.method) && Objects.equals(uri, m3u8XKey.uri) && Objects.equals(iv, m3u8XKey.iv) && Objects
                .equals(keyFormat, m3u8XKey.keyFormat) && Objects.equals(keyFormatVersion, m3u8XKey.keyFormatVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, keeping equal entries in the same hash
        // bucket.
        return Objects.hash(method, uri, iv, keyFormat, keyFormatVersion);
    }

    public String getMethod() {
        return this.method;
    }

    public String getUri() {
        return this.uri;
    }

    public String getIv() {
        return this.iv;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public String getKeyFormat() {
        return this.keyFormat;
    }

    public String getKeyFormatVersion() {
        return this.keyFormatVersion;
    }

    public byte[] getKeyByte() {
        return this.keyByte;
    }

    public byte[] getIvByte() {
        return this.ivByte;
    }

    public M3u8XKey setMethod(final String method) {
        this.method = method;
        return this;
    }

    public M3u8XKey setUri(final String uri) {
        this.uri = uri;
        return this;
    }

    public M3u8XKey setIv(final String iv) {
        this.iv = iv;
        return this;
    }

    public M3u8XKey setKeyId(final String keyId) {
        this.keyId = keyId;
        return this;
    }

    public M3u8XKey setKeyFormat(final String keyFormat) {
        this.keyFormat = keyFormat;
        return this;
    }

    public M3u8XKey setKeyFormatVersion(final String keyFormatVersion) {
        this.keyFormatVersion = keyFormatVersion;
        return this;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getKeyByte.
     */
    public M3u8XKey setKeyByte(final byte[] keyByte) {
        this.keyByte = keyByte;
        return this;
    }

    public M3u8XKey setIvByte(final byte[] ivByte) {
        this.ivByte = ivByte;
        return this;
    }

    public String toString() {
        // Arrays.toString prints the byte contents, or "null" when no bytes have been set.
        return "M3u8XKey(method=" + this.getMethod() + ", uri=" + this.getUri() + ", iv=" + this.getIv() + ", keyId=" + this.getKeyId() + ", keyFormat=" + this.getKeyFormat() + ", keyFormatVersion=" + this.getKeyFormatVersion() + ", keyByte=" + Arrays.toString(this.getKeyByte()) + ", ivByte=" + Arrays.toString(this.getIvByte()) + ")";
    }

    public M3u8XKey() {
    }
}
