/*
 * Holds text and its source and target languages, with Lombok-generated getters and setters.
 */
package com.obdavex.common.model;

import lombok.Data;

@Data
public class TranslateRequest {

    private String text;

    private String srcLang;

    private String targetLang;

}
