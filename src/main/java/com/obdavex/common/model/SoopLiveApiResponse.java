/*
 * Maps a JSON reply holding an integer result code and a nested data object. Jackson fills the
 * nested class from snake_case keys through its @JsonProperty annotations. The result, data and
 * code fields carry no annotation, so they bind to JSON keys with exactly those names.
 */
package com.obdavex.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * SOOP直播API响应类
 * 用于解析SOOP平台的API响应
 */
public class SoopLiveApiResponse {
    // 响应结果代码
    private int result;
    // 数据对象
    private SoopLiveData data;
    
    // getter和setter方法
    public int getResult() {
        // A primitive int, so it reads 0 when the reply has no result key.
        return result;
    }
    
    public void setResult(int result) {
        this.result = result;
    }
    
    /**
     * Null when the reply carries no data object, so callers must check it before reading the
     * nested fields.
     */
    public SoopLiveData getData() {
        return data;
    }
    
    public void setData(SoopLiveData data) {
        this.data = data;
    }
    
    /**
     * SOOP直播数据详情类
     */
    public static class SoopLiveData {
        // 用户昵称
        @JsonProperty("user_nick")
        private String userNick;
        
        // 主播ID
        @JsonProperty("bj_id")
        private String bjId;
        
        // 广播编号
        @JsonProperty("broad_no")
        private String broadNo;
        
        // HLS认证密钥
        @JsonProperty("hls_authentication_key")
        private String hlsAuthenticationKey;
        
        // 广播标题
        @JsonProperty("broad_title")
        private String broadTitle;
        
        // 状态码
        private int code;
        
        // getter和setter方法
        public String getUserNick() {
            return userNick;
        }
        
        public void setUserNick(String userNick) {
            this.userNick = userNick;
        }
        
        public String getBjId() {
            return bjId;
        }
        
        public void setBjId(String bjId) {
            this.bjId = bjId;
        }
        
        public String getBroadNo() {
            return broadNo;
        }
        
        public void setBroadNo(String broadNo) {
            this.broadNo = broadNo;
        }
        
        /**
         * Returned exactly as it was read from hls_authentication_key, or null if that key was
         * absent.
         */
        public String getHlsAuthenticationKey() {
            return hlsAuthenticationKey;
        }
        
        public void setHlsAuthenticationKey(String hlsAuthenticationKey) {
            this.hlsAuthenticationKey = hlsAuthenticationKey;
        }
        
        public String getBroadTitle() {
            return broadTitle;
        }
        
        public void setBroadTitle(String broadTitle) {
            this.broadTitle = broadTitle;
        }
        
        public int getCode() {
            return code;
        }
        
        public void setCode(int code) {
            this.code = code;
        }
    }
}
