package com.obdavex.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * 设备指纹验证请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceFingerprintVerifyRequest {
    // 机器码ID
    private String fingerprintId;

    // 机器信息
    private Map<String, Object> machineInfo;
}
