/*
 * Serializable bean of byte-range strings, an exactness flag and a length; every field is boxed
 * and may be null.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class MpdSegmentBase implements Serializable {
    private Boolean indexRangeExact;
    private String initializationRange;
    private String indexRange;
    private Long realLength;
}
