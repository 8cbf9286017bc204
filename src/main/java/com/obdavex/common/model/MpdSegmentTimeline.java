/*
 * Serializable bean wrapping an ordered list of S entries whose r values add up to a segment
 * count.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class MpdSegmentTimeline implements Serializable {
    List<MpdSegmentTimelineS> mpdSegmentTimelineSList;

    /**
     * Sums r over the entries, e.g. r values 3 and 1 give 4; an empty list gives 0, while a null
     * list or null r throws NullPointerException.
     */
    public int getTotalSegmentCount(){
        int totalSegmentCount = 0;
        for(MpdSegmentTimelineS mpdSegmentTimelineS : getMpdSegmentTimelineSList()){
            totalSegmentCount += mpdSegmentTimelineS.getR();
        }

        return totalSegmentCount;
    }

}
