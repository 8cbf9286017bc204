/*
 * Identifies an image file's format from its content by asking ImageIO for a reader, returning the
 * first reader's format name in upper case, such as "PNG", or "UNKNOWN".
 */
package com.obdavex.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageFormatChecker {

    public static String getImageFormatByImageIO(String filePath) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new File(filePath))) {
            if (iis == null) {
                return "UNKNOWN";
            }

            // 获取所有的读取器
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                return "UNKNOWN";
            }

            // 使用第一个读取器
            ImageReader reader = readers.next();
            try {
                // 返回格式名称
                return reader.getFormatName().toUpperCase();
            } finally {
                // 确保关闭读取器
                reader.dispose();
            }
        } catch (IOException e) {
            // An IOException prints its stack trace and falls through to "UNKNOWN".
            e.printStackTrace();
        }
        return "UNKNOWN";
    }
}
