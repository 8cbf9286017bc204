/*
 * Region codes, with fixed region groupings and a comma-joined list of every name.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description 地区
 */
public enum LocationEnum {
    cn,
    hk,//香港
    jp,//日本
    sg,//新加坡
    kr,//韩国
    us,//美国
    ;
    /**
     * OUT_SIDE groups us, sg and hk; the other lists each wrap one region. Arrays.asList gives a
     * fixed-size list and singletonList an immutable one.
     */
    public final static List<LocationEnum> OUT_SIDE = Arrays.asList(us, sg, hk);
    public final static List<LocationEnum> INNER_SIDE = Collections.singletonList(cn);
    public final static List<LocationEnum> JP_NODE = Collections.singletonList(jp);
    public final static List<LocationEnum> KR_NODE = Collections.singletonList(kr);

    /**
     * Built once at class load in declaration order, giving "cn,hk,jp,sg,kr,us".
     */
    public final static String allLocation = StrUtil.join(",", Arrays.stream(LocationEnum.values()).map(Enum::name).collect(Collectors.toList()));

    public static String getAllLocation() {
        return allLocation;
    }

}
