/*
 * Lists languages, each with a Chinese name, an English name and a regex of codes that identify
 * it, and finds the language whose codes appear in a given string. Lookup tries the constants in
 * declaration order, so earlier patterns take precedence over later ones.
 */
package com.obdavex.common.enums;

import cn.hutool.core.util.ReUtil;

import java.util.regex.Pattern;

public enum LanguageEnum {
    en("英语", "English",Pattern.compile("en|us")),
    cn("汉语", "Chinese",Pattern.compile("cn|zh|hans")),
    jp("日语", "Japanese",Pattern.compile("jp|ja")),
    kor("韩语", "Korean",Pattern.compile("kor?")),
    fra("法语","French",Pattern.compile("fr|fra")),
    ru("俄语","Russian",Pattern.compile("ru")),
    pt("葡萄牙语","Portuguese",Pattern.compile("pt")),
    es("西班牙语","Spanish",Pattern.compile("es")),
    vi("越南语","Vietnamese",Pattern.compile("vi")),
    german("德语","German",Pattern.compile("ge|de")),
    it("意大利语","Italian",Pattern.compile("it")),
    ar("阿拉伯语","Arabic",Pattern.compile("ar")),
    fil("芬兰语","Finnish",Pattern.compile("fil?")),
    ms("马来语","Malay",Pattern.compile("ms|bn|my")),
    hi("印地语","Hindi",Pattern.compile("hi")),
    cs("捷克语","Czech",Pattern.compile("cs")),
    da("丹麦语","Danish",Pattern.compile("da")),
    nl("荷兰语","Dutch",Pattern.compile("nl")),
    el("希腊语","Greek",Pattern.compile("el|gr")),
    iw("安道尔共和国","Andorra",Pattern.compile("iw")),
    hu("匈牙利语","Hungarian",Pattern.compile("hu")),
    id("印度尼西亚语","Indonesian",Pattern.compile("id")),
    no("挪威语","Norwegian",Pattern.compile("nb|no")),
    fa("法斯语","Persian",Pattern.compile("fa|ir")),
    pl("波兰语","Polish",Pattern.compile("pl")),
    pa("旁遮普语","Punjabi",Pattern.compile("pa")),
    sv("瑞典语","Swedish",Pattern.compile("sv|se|fl")),
    ta("泰米尔语","Tamil",Pattern.compile("ta|in")),
    ur("乌都语","Urdu",Pattern.compile("ur|pk")),
    tr("土耳其语","Turkish",Pattern.compile("tr")),
    sq("阿尔巴尼亚语","Albanian",Pattern.compile("sq")),
    kn("卡纳拉语","Kannada",Pattern.compile("kn")),
    mr("马拉地语","Marathi",Pattern.compile("mr")),
    te("泰卢固语","Telugu",Pattern.compile("te")),
    th("泰语","Thai",Pattern.compile("th"))
    ;

    /**
     * Chinese and English display names, read through getDesc and getEnDesc.
     */
    final String desc;
    final String enDesc;

    /**
     * Unanchored code pattern; "kor?" matches both "ko" and "kor", and "fil?" matches both "fi"
     * and "fil".
     */
    final Pattern pattern;

    /**
     * ReUtil.contains finds the pattern anywhere in src without lowercasing it. So "ja-JP" hits jp
     * through "ja", while an upper-case "ZH" matches no pattern. The first constant that hits is
     * returned, and null when none does.
     */
    public static LanguageEnum getMatchLange(String src){
        for (LanguageEnum languageEnum : LanguageEnum.values()) {
            if (ReUtil.contains(languageEnum.pattern,src)){
                return languageEnum;
            }
        }
        return null;
    }

    LanguageEnum(String desc, String enDesc,Pattern pattern) {
        this.desc = desc;
        this.enDesc = enDesc;
        this.pattern = pattern;
    }

    public String getDesc() {
        return desc;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
