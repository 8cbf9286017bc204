/*
 * Mutable settings for a page fetch. Lombok's @Data with chain accessors makes every setter return
 * this, so a request can be built in one expression.
 */
package com.obdavex.common.browser.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
public class GetRequest {
    private String url;
    private WaitType waitType = WaitType.load;
    /**
     * Defaults to 15 seconds, against 30 in NetworkFilterRequest.
     */
    private int waitSeconds = 15;
    private String waitPagePattern;
    private String waitUrlPattern;
    private boolean getPage = true;
    private List<RequestJs> requestJsList;
    private CookieRefreshTypeEnum cookieRefreshType;
    private List<String> limitUrlPatterns;

    /**
     * Creates the script list on first use, so a request without scripts keeps null there.
     * Repeated calls append in order and keep duplicates. Returns this for chaining.
     */
    public GetRequest addRequestJs(RequestJs requestJs) {
        if (this.requestJsList == null) {
            this.requestJsList = new ArrayList<>();
        }
        this.requestJsList.add(requestJs);
        return this;
    }
}
