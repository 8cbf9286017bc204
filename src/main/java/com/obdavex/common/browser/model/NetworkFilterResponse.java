/*
 * Result of network filtering: the final URL, the page and the captured items. Fields are
 * package-private, so code outside the package goes through the Lombok accessors.
 */
package com.obdavex.common.browser.model;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
public class NetworkFilterResponse {
    String destUrl;
    String page;
    List<NetworkFilterItem> networkFilterItemList;
}
