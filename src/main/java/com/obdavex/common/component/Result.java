package com.obdavex.common.component;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 接口统一返回：success、message、data
 */
@Data
@Accessors(chain = true)
public class Result<T> {
    private boolean success;
    private String message;
    private T data;
}
