/*
 * Models one DASH adaptation set: a list of representations, an optional audio adaptation set and
 * a link to its parent period. The custom setters write back-references, so each representation
 * points to this set and the audio set shares this set's period. The base URL and duration are
 * read through the period, so parentPeriod must be set before those getters are called and before
 * setAudioMPDAdaptationSet.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;

import com.obdavex.common.enums.VideoQualityEnum;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
public class MPDAdaptationSet implements Serializable {
    @Serial
    private static final long serialVersionUID = 8520006854916771456L;

    private String mimeType;

    private String contentType;

    private Boolean bitstreamSwitching;

    private List<MpdRepresentation> mpdRepresentationList;

    private MPDAdaptationSet audioMPDAdaptationSet;

    /**
     * Left out of equals and hashCode so comparison does not follow the link back up to the
     * period.
     */
    @EqualsAndHashCode.Exclude
    private MpdPeriod parentPeriod;

    public void setAudioMPDAdaptationSet(MPDAdaptationSet audioMPDAdaptationSet) {
        this.audioMPDAdaptationSet = audioMPDAdaptationSet;
        // Copies the period as it is now; setting parentPeriod afterwards does not reach the audio
        // set. A null argument throws NullPointerException.
        audioMPDAdaptationSet.setParentPeriod(this.parentPeriod);
    }

    public MpdRepresentation getDefaultMPDRepresentation() {
        if (CollUtil.isEmpty(this.mpdRepresentationList)) {
            return null;
        }
        return this.mpdRepresentationList.get(0);
    }

    public String getBaseUrl() {
        // Throws NullPointerException when no parent period has been set.
        return this.parentPeriod.getBaseUrl();
    }

    public Double getParentDuration() {
        return this.parentPeriod.getDuration();
    }

    public void setMpdRepresentationList(List<MpdRepresentation> mpdRepresentationList) {
        this.mpdRepresentationList = mpdRepresentationList;
        // A null list throws NullPointerException here, after the field has already been assigned.
        mpdRepresentationList.forEach(e -> e.setParentMpdAdaptationSet(this));
    }

    /**
     * Looks for the first representation whose quality equals the request, otherwise falls back to
     * the first one; for example, requesting a quality that no entry has returns element 0, and an
     * empty list returns null.
     */
    public MpdRepresentation getSelectMpdRepresentation(VideoQualityEnum videoQualityEnum) {
        if (videoQualityEnum == null) {
            return getDefaultMPDRepresentation();
        }
        for (MpdRepresentation mpdRepresentation: this.mpdRepresentationList) {
         if(mpdRepresentation.getVideoQualityEnum().equals(videoQualityEnum)){
             return mpdRepresentation;
         }
        }
        return getDefaultMPDRepresentation();
    }

    @Override
    public String toString() {
        // parentPeriod is left out of the text.
        return "mimeType='" + this.mimeType + "', contentType='" + this.contentType + "', bitstreamSwitching=" + this.bitstreamSwitching + ", mpdRepresentationList=" + this.mpdRepresentationList + ", audioMPDAdaptationSet=" + this.audioMPDAdaptationSet;
    }
}
