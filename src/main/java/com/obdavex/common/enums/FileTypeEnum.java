/*
 * Broad file categories; FileExtEnum assigns every extension one of video, audio, image, doc or
 * file.
 */
package com.obdavex.common.enums;

public enum FileTypeEnum {
    video,audio,image,doc,file,text,link
}
