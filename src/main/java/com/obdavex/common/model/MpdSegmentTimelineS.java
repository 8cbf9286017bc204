package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class MpdSegmentTimelineS implements Serializable {
    private Integer t;
    private Integer d;
    /**
     * All boxed and possibly null; getTotalSegmentCount unboxes r.
     */
    private Integer r;
}
