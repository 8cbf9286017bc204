/*
 * Generic API response holding a success flag, a message and a payload of type T.
 */
package com.obdavex.common.component;

import lombok.Data;

/**
 * 接口统一返回：success、message、data
 */
@Data
public class Result<T> {
    private boolean success;
    private String message;
    private T data;
}
