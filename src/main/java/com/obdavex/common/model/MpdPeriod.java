/*
 * One period of a DASH manifest, holding its adaptation sets and a link to its manifest. Base URLs
 * build up from the manifest to the period, and a missing duration falls back to the manifest
 * total.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;

import com.obdavex.common.utils.MyStrUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class MpdPeriod implements Serializable {
    private String id;

    private String start;

    private Double duration;

    private String baseUrl;

    private List<MPDAdaptationSet> mpdAdaptationSetList;

    /**
     * Left out of equals and hashCode because the manifest's generated equality compares its
     * period list, and the comparison would recurse.
     */
    @EqualsAndHashCode.Exclude
    private Mpd parentMpd;

    public MPDAdaptationSet getDefaultMPDAdaptationSet() {
        if (CollUtil.isEmpty(mpdAdaptationSetList)) {
            return null;
        }

        return mpdAdaptationSetList.get(0);
    }

    public String getBaseUrl() {
        return parentMpd.getBaseUrl() + MyStrUtil.getOrEmpty(baseUrl);
    }

    public double getDuration() {
        if (duration != null) {
            return duration;
        } else {
            return parentMpd.getMediaPresentationDuration();
        }
    }

    /**
     * Also sets each adaptation set's parent period, so the list must be non-null.
     */
    public void setMpdAdaptationSetList(List<MPDAdaptationSet> mpdAdaptationSetList) {
        this.mpdAdaptationSetList = mpdAdaptationSetList;
        mpdAdaptationSetList.forEach(e -> e.setParentPeriod(this));
    }


    @Override
    public String toString() {
        return "id='" + id + '\'' +
                ", start='" + start + '\'' +
                ", duration=" + duration +
                ", baseUrl='" + baseUrl + '\'' +
                ", mpdAdaptationSetList=" + mpdAdaptationSetList;
    }
}
