/*
 * Holds the metadata for one extracted media source: identifiers, titles, candidate video, audio
 * and subtitle items, nested sub-entries and a DownloadConfig that is created on first use. The
 * temp-dir, dest-dir and download-name accessors create that config when it is missing, so they
 * work on a fresh instance. The destination file name joins the download name with the selected
 * item's extension, falling back to this object's own extension. The add methods create their
 * lists on demand and ignore null arguments.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.browser.model.NetworkFilterItem;
import com.obdavex.common.utils.FileUtil;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.io.Serial;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lombok leaves static and transient fields out of the generated equals and hashCode, so
 * networkFilterItem does not affect equality.
 */
@EqualsAndHashCode
@Getter
@Setter
@Accessors(chain = true)
public class VideoInfo implements Cloneable, Serializable {

    @Serial
    private static final long serialVersionUID = -5171653949673505640L;

    private String vid;
    private String srcVid;
    private String videoHostEnum;
    private String url;

    private String displayTitle;
    private String srcTitle;
    private String parentTitle;
    private String author;

    /**
     * This is the fallback extension when the selected item reports none.
     */
    private String fileExt = "mp4";

    private boolean vr;
    private boolean browserGetInsPicture;
    private boolean bilibiliUseNotEncrytLink;
    private boolean useNewXiaohongshuParser;
    private boolean isPlayList;
    private List<VideoInfoItem> videoInfoItemList;

    private List<VideoInfoItem> audioInfoItemList;
    private List<VideoInfoItem> subtitleInfoItemList;

    private VideoInfoItem selectedVideoInfoItem;
    private DownloadConfig downloadConfig;

    private Mpd mpd;
    private String mpdContent;

    private String coverUrl;
    private String m3u8MasterUrl;

    private List<VideoInfo> subVideoInfoList;
    private String extractLog;
    private String destUrl;
    private String ytdlpParam;
    private String youtubeClient;
    private String infoMessage;

    private String message;
    /**
     * Because the field is transient, it is not serialized, so a clone() copy has it as null.
     */
    private transient NetworkFilterItem networkFilterItem;
    private String page;

    @Override
    public VideoInfo clone() {
        // Makes a deep copy by Java serialization, so every non-transient field value must be
        // serializable at runtime.
        return ObjectUtil.cloneByStream(this);
    }

    public void checkDownloadConfig() {
        if (downloadConfig == null) {
            downloadConfig = new DownloadConfig();
        }
    }

    public String getTempDir() {
        checkDownloadConfig();
        return downloadConfig.getTempDir();
    }

    public String getDestDir() {
        checkDownloadConfig();
        return downloadConfig.getDestDir();
    }

    /**
     * For example, download name "clip" with selected item extension "webm" gives "clip.webm". A
     * null extension leaves the bare download name.
     */
    protected String getFullFileName() {
        String fileExt = getFileExt();
        if (fileExt == null) {
            return getDownloadName();
        }
        return getDownloadName() + "." + fileExt;
    }

    public String getDestFullFileName() {
        return FileUtil.getAbsolutePath(getDestDir(), getFullFileName());
    }

    public String getFileExt() {
        String fileExt = null;
        if (this.getSelectedVideoInfoItem() != null) {
            fileExt = this.getSelectedVideoInfoItem().getFileExt();
        }

        if (fileExt == null) {
            fileExt = this.fileExt;
        }

        return fileExt;
    }

    /**
     * Reads the fileExt field directly rather than calling getFileExt(), so the selected item's
     * extension is not used here.
     */
    public String getDestDisplayFullFileName() {
        if (fileExt == null) {
            return displayTitle;
        }
        return displayTitle + "." + fileExt;
    }

    public String getDownloadName() {
        checkDownloadConfig();
        return downloadConfig.getDownloadName();
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void addVideoItem(VideoInfoItem videoInfoItem) {
        if (videoInfoItem == null) {
            return;
        }
        if (videoInfoItemList == null) {
            videoInfoItemList = new ArrayList<>();
        }
        videoInfoItemList.add(videoInfoItem);
    }

    /**
     * Null or empty titles are ignored and the current title is kept, unlike setDisplayTitle,
     * which accepts any value.
     */
    public VideoInfo setTitle(String title) {
        if (StrUtil.isEmpty(title)) {
            return this;
        }
        this.displayTitle = title;
        return this;
    }

    /**
     * The parameter shadows the field. Each element goes through addVideoItem, so null elements
     * are skipped.
     */
    public void addAllVideoItem(List<VideoInfoItem> videoInfoItemList) {
        if (CollUtil.isEmpty(videoInfoItemList)) {
            return;
        }
        videoInfoItemList.forEach(this::addVideoItem);
    }

    public VideoInfo setDownloadName(String downloadName) {
        checkDownloadConfig();
        this.downloadConfig.setDownloadName(downloadName);
        return this;
    }

    /**
     * If nothing was selected explicitly, the first list item is returned but not stored, so later
     * list changes can change the result.
     */
    public VideoInfoItem getSelectedVideoInfoItem() {
        if (selectedVideoInfoItem != null) {
            return selectedVideoInfoItem;
        }
        if (CollUtil.isEmpty(videoInfoItemList)) {
            return null;
        }
        return videoInfoItemList.get(0);
    }

    public void addSubVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        if (subVideoInfoList == null) {
            subVideoInfoList = new ArrayList<>();
        }
        subVideoInfoList.add(videoInfo);
    }

    public boolean hasItem() {
        return videoInfoItemList != null && !videoInfoItemList.isEmpty();
    }

    @Override
    public String toString() {
        // Only url, displayTitle, author and the video item list are printed.
        return "VideoInfo{, url='" + url + "', displayTitle='" + displayTitle + "', author='" + author
                + "', videoInfoItemList=" + videoInfoItemList + "}";
    }
}
