package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @description: 下载链接网站资源http协议 文件
 */
@Data
@Accessors(chain = true)
public class DownloadSiteParam {
    /**
     * 网站地址
     */
    private String url;
    /**
     * 保存路径
     */
    private String savePath;
    /**
     * 下载图片
     */
    private boolean downloadImage;
    /**
     * 下载js
     */
    private boolean downloadJs;
    /**
     * 下载css
     */
    private boolean downloadCss;
}
