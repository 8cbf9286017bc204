/*
 * Maps file extensions to a FileTypeEnum category such as image, audio or video, and finds the
 * constant for an extension string. Constants are grouped by category, and that declaration order
 * decides which constant getMatchExt returns when several could fit.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.StrUtil;

public enum FileExtEnum {

    /**
     * 文件
     */
    conf("conf", FileTypeEnum.file),
    gz("gz", FileTypeEnum.file), tar("tar", FileTypeEnum.file), tgz("tgz", FileTypeEnum.file),
    zip("zip", FileTypeEnum.file), jar("jar", FileTypeEnum.file), js("js", FileTypeEnum.file),
    log("log", FileTypeEnum.file), xml("xml", FileTypeEnum.file), txt("txt", FileTypeEnum.file),
    xls("xls", FileTypeEnum.file),wps("wps", FileTypeEnum.file),

    xlsx("xlsx", FileTypeEnum.doc),csv("csv", FileTypeEnum.doc),pdf("pdf", FileTypeEnum.doc),docx("docx", FileTypeEnum.doc),word("word", FileTypeEnum.doc),
    doc("doc", FileTypeEnum.doc), ppt("ppt", FileTypeEnum.doc), pps("pps", FileTypeEnum.doc),

    /**
     * 图片
     */
    jpg("jpg", FileTypeEnum.image), jpeg("jpeg", FileTypeEnum.image),ico("ico", FileTypeEnum.image),
    gif("gif", FileTypeEnum.image), png("png", FileTypeEnum.image), webp("webp", FileTypeEnum.image),tiff("tiff", FileTypeEnum.image),psd("psd", FileTypeEnum.image),
    raw("raw", FileTypeEnum.image),svg("svg", FileTypeEnum.image),bmp("bmp", FileTypeEnum.image),avif("avif", FileTypeEnum.image),heic("heic", FileTypeEnum.image),
    jfif("jfif", FileTypeEnum.image),


    /**
     * 音频
     */
    wma("wma", FileTypeEnum.audio), wav("wav", FileTypeEnum.audio),aac("aac", FileTypeEnum.audio),flac("flac", FileTypeEnum.audio),
    ogg("ogg", FileTypeEnum.audio),mp3("mp3", FileTypeEnum.audio),

    /**
     * 视频格式
     */
    m4v("m4v", FileTypeEnum.video), _3gp("3gp", FileTypeEnum.video), _3gpp("3gpp", FileTypeEnum.video),
    rm("rm", FileTypeEnum.video), wmv("wmv", FileTypeEnum.video), mov("mov", FileTypeEnum.video),
    asf("asf", FileTypeEnum.video), avi("avi", FileTypeEnum.video),
    flv("flv", FileTypeEnum.video), mkv("mkv", FileTypeEnum.video),
    /**
     * m4s is matched by its name but carries "mp4" as ext, so getExt returns "mp4" for it.
     */
    m4s("mp4", FileTypeEnum.video),
    mp4("mp4", FileTypeEnum.video),
    ;

    /**
     * Extension text without a leading dot; getMatchExt compares against name(), not this field.
     */
    final String ext;

    /**
     * Category used to sort a file by its extension.
     */
    final FileTypeEnum fileTypeEnum;

    FileExtEnum(String ext, FileTypeEnum fileTypeEnum) {
        this.ext = ext;
        this.fileTypeEnum = fileTypeEnum;
    }

    /**
     * Returns null for null, empty or blank input. Otherwise the input is lowercased and the first
     * constant whose name equals or ends with it wins. For example, "3GP" becomes "3gp" and
     * returns _3gp, since "_3gpp" does not end with "3gp".
     */
    public static FileExtEnum getMatchExt(String ext) {
        if (StrUtil.isBlank(ext)) {
            return null;
        }
        ext = ext.toLowerCase();
        // endsWith also matches names prefixed with "_", e.g. "3gp" -> _3gp
        for (FileExtEnum fileExtEnum : FileExtEnum.values()) {
            if (fileExtEnum.name().equals(ext) || fileExtEnum.name().endsWith(ext)) {
                return fileExtEnum;
            }
        }
        return null;
    }

    public String getExt() {
        return ext;
    }

    public FileTypeEnum getFileTypeEnum() {
        return fileTypeEnum;
    }
}
