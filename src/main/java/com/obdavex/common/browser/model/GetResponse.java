/*
 * Result of a page fetch: the final URL, the page text and the cookies in two string forms. The
 * all-args constructor takes them in field order, destUrl first and netscapeCookie last.
 */
package com.obdavex.common.browser.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetResponse {
    private String destUrl;
    private String page;
    private String cookie;
    private String netscapeCookie;
}
