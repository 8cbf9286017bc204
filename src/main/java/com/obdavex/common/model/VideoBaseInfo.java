/*
 * Empty serializable base class. It has no fields, so Lombok's equals finds any two plain
 * instances equal.
 */
package com.obdavex.common.model;

import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 视频相关信息的基类
 */
@EqualsAndHashCode
public class VideoBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
