/*
 * Checks whether a font family is installed by matching its exact name against the local graphics
 * environment's family names.
 */
package com.obdavex.common.utils;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

public class FontUtil {

    public static String SUPPORT_KOREA_JAPAN_FONT = "Arial Unicode MS";

    public static boolean checkFontInstalled(String fontName) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] allFonts = ge.getAvailableFontFamilyNames();
        return Arrays.asList(allFonts).contains(fontName);
    }

}
