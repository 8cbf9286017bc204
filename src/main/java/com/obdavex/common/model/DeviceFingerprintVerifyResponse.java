package com.obdavex.common.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备指纹验证响应
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceFingerprintVerifyResponse {
    // 是否通过
    private boolean passed;
    
    // 设备指纹ID
    private String fingerprintId;
    
    // 消息
    private String message;
}
