/*
 * Body posted by the remote client to register a response URL filter pattern.
 */
package com.obdavex.common.browser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode
@Accessors(chain = true)
public class BrowserResponseFilterRequest {
    private String urlFilterPattern;
}
