/*
 * Bean carrying one OutSniffTypeEnum; without chained accessors, its setter returns void.
 */
package com.obdavex.common.model;

import com.obdavex.common.enums.OutSniffTypeEnum;
import lombok.Data;

@Data
public class OutSnifferParam {
    private OutSniffTypeEnum outSniffTypeEnum;
}
