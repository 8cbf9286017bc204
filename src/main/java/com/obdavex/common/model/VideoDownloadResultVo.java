/*
 * Download result whose Lombok setters chain.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VideoDownloadResultVo {
    String downloadUrl;
    /**
     * Callers that never set the type get "DIRECT".
     */
    String downloadType = "DIRECT";
}
