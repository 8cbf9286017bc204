/*
 * Pairs each Baidu Translate language code with a Chinese display alias and the matching
 * LanguageEnum, and converts between those codes and other language strings.
 */
package com.obdavex.common.enums;

public enum BaiduTranslateLanguageEnum {
    zh("中文(简体)", LanguageEnum.cn),
    en("英语", LanguageEnum.en),
    jp("日语", LanguageEnum.jp),
    kor("韩语", LanguageEnum.kor),
    pt("葡萄牙语", LanguageEnum.pt),
    it("意大利语", LanguageEnum.it),
    fra("法语", LanguageEnum.fra),
    ru("俄语", LanguageEnum.ru),
    th("泰语", LanguageEnum.th),
    ;
    private final String alias;
    private final LanguageEnum languageEnum;

    /**
     * Looks up by LanguageEnum name, so "cn" returns "zh"; any name with no constant here, null
     * included, ends in the exception.
     */
    public static String getBaiduLang(String lang) {
        for (BaiduTranslateLanguageEnum item : BaiduTranslateLanguageEnum.values()) {
            if (item.getLanguageEnum().name().equals(lang)) {
                return item.name();
            }
        }
        throw new UnsupportedOperationException("lang not support");
    }

    /**
     * "ja" and "ko" are checked first because neither contains the name jp or kor. Other input is
     * lowercased, and the first constant in declaration order whose name it contains wins, so
     * "zh-CN" gives zh; null is returned when nothing matches.
     */
    public static BaiduTranslateLanguageEnum getMatchLang(String lang){
        if (lang.equals("ja")){
            return jp;
        }else if (lang.equals("ko")){
            return kor;
        }
        for (BaiduTranslateLanguageEnum item : BaiduTranslateLanguageEnum.values()) {
            if (lang.toLowerCase().contains(item.name())) {
                return item;
            }
        }
        return null;
    }

    public String getAlias() {
        return alias;
    }

    public LanguageEnum getLanguageEnum() {
        return languageEnum;
    }

    BaiduTranslateLanguageEnum(String alias, LanguageEnum languageEnum) {
        this.alias = alias;
        this.languageEnum = languageEnum;
    }

}
