/*
 * Lombok @Data gives accessors, equals, hashCode and toString for a content-protection entry.
 */
package com.obdavex.common.model;

import lombok.Data;

import java.io.Serial;
import java.io.Serializable;

@Data
public class MPDContentProtection implements Serializable {
    @Serial
    private static final long serialVersionUID = 7959413582063681651L;

    private String schemeIdUri;

    private String value;

    private String cencDefaultKid;
}
