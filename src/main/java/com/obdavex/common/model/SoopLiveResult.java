/*
 * Carries the outcome of one live lookup: anchor name, live flag, m3u8 address, replacement
 * cookies, title, video items and a free-text message. It is a plain holder with no checks. Any
 * field the producer leaves unset stays null, or false for the flag.
 */
package com.obdavex.common.model;

import java.util.List;

public class SoopLiveResult {
    private String anchorName;
    /**
     * The accessors are isLive() and setLive(), so JavaBean-based tools expose this as a property
     * named live, not isLive.
     */
    private boolean isLive;
    private String m3u8Url;
    private String newCookies;
    private String title;
    private List<VideoInfoItem> videoInfoItemList;

    private String message;
    
    /**
     * Leaves every reference field null and the live flag false.
     */
    public SoopLiveResult() {}
    
    /**
     * Sets only the name and live flag. The URL, cookies, title, items and message stay null until
     * their setters run.
     */
    public SoopLiveResult(String anchorName, boolean isLive) {
        this.anchorName = anchorName;
        this.isLive = isLive;
    }
    
    // Getters and Setters
    public String getAnchorName() { return anchorName; }
    public void setAnchorName(String anchorName) { this.anchorName = anchorName; }
    
    public boolean isLive() { return isLive; }
    public void setLive(boolean live) { isLive = live; }
    
    public String getM3u8Url() { return m3u8Url; }
    public void setM3u8Url(String m3u8Url) { this.m3u8Url = m3u8Url; }
    
    public String getNewCookies() { return newCookies; }
    public void setNewCookies(String newCookies) { this.newCookies = newCookies; }
    
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setVideoInfoItemList(List<VideoInfoItem> videoInfoItemList) { this.videoInfoItemList = videoInfoItemList; }

    public List<VideoInfoItem> getVideoInfoItemList() { return videoInfoItemList; }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
