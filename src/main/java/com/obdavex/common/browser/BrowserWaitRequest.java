/*
 * Body for the session wait call, carrying a timeout in milliseconds.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class BrowserWaitRequest {
    private Long timeoutMs;
}
