/*
 * Speaks text aloud through the platform's built-in speech: a VBScript SAPI call via mshta on
 * Windows, and say on macOS.
 */
package com.obdavex.common.utils;

public class LocalPlayAudioUtil {
    public static void playAudio(String text) throws Exception {
        text = toSpeechText(text);
        String cmd=null;
        if(OSinfo.isWindows()){
            cmd="""
                    mshta vbscript:Execute("CreateObject(""SAPI.SpVoice"").Speak ""%s"":Close")
                    """.formatted(text);
        }else if(OSinfo.isMacOS()||OSinfo.isMacOSX()){
            cmd= "say \"%s\"".formatted(text);
        }

        ProcessUtil.exec(cmd);
    }

    private static String toSpeechText(String text) {
        if (text == null) {
            return "";
        }
        // Quotes, backticks, $, backslashes and control characters each become a space, so the
        // text cannot break out of the quoting.
        return text.replaceAll("[\"`$\\\\\\p{Cntrl}]", " ");
    }
}
