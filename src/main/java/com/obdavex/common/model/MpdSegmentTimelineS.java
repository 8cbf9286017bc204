package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class MpdSegmentTimelineS implements Serializable {
    private Long t;
    private Integer d;
    /**
     * All boxed and possibly null; getTotalSegmentCount unboxes r. r is the number of segments
     * this S stands for: the manifest's r (repeats after the first) plus one, 1 when absent.
     */
    private Integer r;
}
