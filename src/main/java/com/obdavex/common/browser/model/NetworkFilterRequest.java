/*
 * Settings for capturing network traffic while a URL loads. They hold patterns to select or skip
 * resources and bodies, two match-mode flags, a wait limit and countdown, and switches for
 * collecting headers, data and the page. Setters chain through Lombok.
 */
package com.obdavex.common.browser.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
public class NetworkFilterRequest {
    private String url;
    private int waitSeconds = 30;
    private boolean waitAnyMatch = true;
    private String resourceTypePattern;
    private String urlFilterPattern;
    private String urlPassPattern;
    private String userAgent;
    private String bodyPattern;
    private boolean anyMatch = false;
    private boolean getHeader = true;
    private boolean getData = true;
    private boolean getPage = true;
    private int maxCountdown = 10;
    private List<RequestJs> requestJsList;

    /**
     * Works like GetRequest.addRequestJs. The list is created lazily and scripts are appended in
     * call order, duplicates included. Returns this for chaining.
     */
    public NetworkFilterRequest addNetworkFilterRequestJs(RequestJs requestJs) {
        if (this.requestJsList == null) {
            this.requestJsList = new ArrayList<>();
        }
        this.requestJsList.add(requestJs);
        return this;
    }
}
