/*
 * Keeps one object per thread; get returns only what that same thread last set.
 */
package com.obdavex.common.model;

public class ExtractTempProperty {

    static ThreadLocal<Object> tempProperty = new ThreadLocal<>();

    public static void set(Object obj) {
        tempProperty.set(obj);
    }

    public static Object get() {
        return tempProperty.get();
    }
}
