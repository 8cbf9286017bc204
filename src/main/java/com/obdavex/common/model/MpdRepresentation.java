/*
 * One DASH representation, holding codec, dimensions, bandwidth, quality, its segment addressing
 * (template, list or base) and content protection. It gets its base URL and duration by delegating
 * to its parent adaptation set.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.VideoQualityEnum;
import com.obdavex.common.utils.MyStrUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@Data
public class MpdRepresentation implements Serializable {

    private static final long serialVersionUID = -6440623699460570819L;
    private String id;
    private String codecs;
    private String quality;
    private Integer width;
    private Integer height;
    private String mimeType;
    private String media;
    private String baseUrl;
    private Integer bandwidth;
    private boolean rangeType;
    private Long size;
    private VideoQualityEnum videoQualityEnum;

    private MpdSegmentTemplate mpdSegmentTemplate;
    private MPDContentProtection mpdContentProtection;
    private MpdSegmentList mpdSegmentList;
    private MpdSegmentBase mpdSegmentBase;

    /**
     * Left out of equals and hashCode so that comparing a representation does not walk back up to
     * its adaptation set.
     */
    @EqualsAndHashCode.Exclude
    private MPDAdaptationSet parentMpdAdaptationSet;

    /**
     * Appends this representation's base URL to whatever the parent adaptation set returns, with
     * no separator inserted; the parent link must already be set.
     */
    public String getBaseUrl() {
        return parentMpdAdaptationSet.getBaseUrl() + MyStrUtil.getOrEmpty(baseUrl);
    }

    public Double getParentDuration() {
        return parentMpdAdaptationSet.getParentDuration();
    }

    /**
     * Gives the template a back-reference to this representation; passing a null template throws
     * here.
     */
    public void setMpdSegmentTemplate(MpdSegmentTemplate mpdSegmentTemplate) {
        this.mpdSegmentTemplate = mpdSegmentTemplate;
        mpdSegmentTemplate.setParentMpdRepresentation(this);
    }


    /**
     * Prints the raw baseUrl field rather than the resolved URL, and leaves out the parent link,
     * the dimensions, the size and the segment base.
     */
    @Override
    public String toString() {
        return "id='" + id + '\'' +
                ", codecs='" + codecs + '\'' +
                ", quality='" + quality + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", media='" + media + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", bandwidth=" + bandwidth +
                ", videoQualityEnum=" + videoQualityEnum +
                ", mpdSegmentTemplate=" + mpdSegmentTemplate +
                ", mpdContentProtection=" + mpdContentProtection +
                ", mpdSegmentList=" + mpdSegmentList;
    }
}
