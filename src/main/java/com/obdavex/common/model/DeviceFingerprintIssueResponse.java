/*
 * Response with the issued fingerprint id and a reused flag; Lombok supplies the builder,
 * constructors and accessors.
 */
package com.obdavex.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 签发设备指纹响应
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DeviceFingerprintIssueResponse {
    private String fingerprintId;

    private boolean reused;
}
