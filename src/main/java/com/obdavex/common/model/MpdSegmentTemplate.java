/*
 * Serializable chained-setter bean of template strings, integer timing values and an optional
 * timeline, with a back-link to the owning MpdRepresentation.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class MpdSegmentTemplate implements Serializable {
    private String media;
    private String initialization;
    private Integer duration;
    private Integer timescale;
    private Integer startNumber;
    private MpdSegmentTimeline mpdSegmentTimeline;

    /**
     * Left out of equals and hashCode, and also of the hand-written toString below.
     */
    @EqualsAndHashCode.Exclude
    private MpdRepresentation parentMpdRepresentation;

    /**
     * Delegates to the parent representation, so it throws NullPointerException when no parent has
     * been set.
     */
    public Double getParentDuration(){
        return parentMpdRepresentation.getParentDuration();
    }

    /**
     * Written by hand, so Lombok generates no toString of its own.
     */
    @Override
    public String toString() {
        return "media='" + media + "', initialization='" + initialization + "', duration=" + duration + ", timescale="
                + timescale + ", startNumber=" + startNumber + ", mpdSegmentTimeline=" + mpdSegmentTimeline;
    }
}
