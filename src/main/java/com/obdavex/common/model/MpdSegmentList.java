/*
 * Serializable chained-setter bean of timing values and fragment strings; rangeType is primitive,
 * so it defaults to false.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class MpdSegmentList implements Serializable {

    private Integer duration;
    private Double timescale;
    private List<String> fragments;
    private boolean rangeType;
}
