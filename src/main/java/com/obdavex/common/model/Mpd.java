/*
 * Root of a parsed DASH manifest, holding the base URL, the total duration and the periods.
 * Assigning the periods links each one back to this object, so the child base URLs and any missing
 * period durations resolve through it.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;

import com.obdavex.common.enums.VideoQualityEnum;
import com.obdavex.common.utils.MyStrUtil;

import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

@EqualsAndHashCode
public class Mpd implements Serializable {
    private String baseUrl;

    private Double mediaPresentationDuration;
    private List<MpdPeriod> mpdPeriodList;


    /**
     * Returns the first period, or null when the list is null or empty, so callers that chain on
     * the result must handle null.
     */
    public MpdPeriod getDefaultPeriod() {
        if (CollUtil.isEmpty(mpdPeriodList)) {
            return null;
        }

        return mpdPeriodList.get(0);
    }

    public String getBaseUrl() {
        return MyStrUtil.getOrEmpty(baseUrl);
    }


    /**
     * The list must be non-null, because each period is given this object as its parent, which the
     * period's getBaseUrl and getDuration need.
     */
    public void setMpdPeriodList(List<MpdPeriod> mpdPeriodList) {
        this.mpdPeriodList = mpdPeriodList;
        mpdPeriodList.forEach(e -> e.setParentMpd(this));
    }


    /**
     * Reads qualities only from the first period's first adaptation set, one entry per
     * representation and in list order; if either level is missing, the chained call throws a
     * NullPointerException.
     */
    public List<VideoQualityEnum> getVideoQualityList() {
        List<MpdRepresentation> mpdRepresentationList = getDefaultPeriod().getDefaultMPDAdaptationSet().getMpdRepresentationList();
        return mpdRepresentationList.stream().map(MpdRepresentation::getVideoQualityEnum).collect(Collectors.toList());
    }


    public Double getMediaPresentationDuration() {
        return mediaPresentationDuration;
    }

    public List<MpdPeriod> getMpdPeriodList() {
        return mpdPeriodList;
    }

    public Mpd setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public Mpd setMediaPresentationDuration(Double mediaPresentationDuration) {
        this.mediaPresentationDuration = mediaPresentationDuration;
        return this;
    }

    @Override
    public String toString() {
        return "Mpd(" +
                "baseUrl=" + getBaseUrl() +
                ", mediaPresentationDuration=" + getMediaPresentationDuration() +
                ", mpdPeriodList=" + getMpdPeriodList() +
                ")";
    }
}
