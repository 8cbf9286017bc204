/*
 * Request body holding machine attributes as a name-to-value map; Lombok supplies the builder and
 * constructors.
 */
package com.obdavex.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * @description: 签发设备指纹请求
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DeviceFingerprintIssueRequest {
    private Map<String, Object> machineInfo;
}
