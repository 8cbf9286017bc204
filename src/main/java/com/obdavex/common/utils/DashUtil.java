/*
 * Parses DASH manifest text into the Mpd model and offers helpers for manifest URLs and byte
 * ranges. parseDashFile cuts the MPD element out of the text and reads its duration and BaseURL.
 * It then walks the Period, AdaptationSet and Representation elements, each level handing off to a
 * parser for the next level and for segment and protection children. The parsers share no state;
 * each builds a fresh model object from its element. Missing attributes mostly become null or
 * empty strings, while malformed numbers throw out of parseDashFile.
 */
package com.obdavex.common.utils;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.obdavex.common.enums.VideoQualityEnum;
import com.obdavex.common.model.MPDAdaptationSet;
import com.obdavex.common.model.MPDContentProtection;
import com.obdavex.common.model.Mpd;
import com.obdavex.common.model.MpdPeriod;
import com.obdavex.common.model.MpdRepresentation;
import com.obdavex.common.model.MpdSegmentBase;
import com.obdavex.common.model.MpdSegmentList;
import com.obdavex.common.model.MpdSegmentTemplate;
import com.obdavex.common.model.MpdSegmentTimeline;
import com.obdavex.common.model.MpdSegmentTimelineS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DashUtil {

    /**
     * Placeholders that may appear inside SegmentTemplate media and initialization strings;
     * parseDashFile folds the two-digit Number form into the plain one.
     */
    public static String NUMBER = "$Number$";
    public static String _NUMBER = "$Number%02d$";
    public static String REPRESENTATION_ID = "$RepresentationID$";
    public static String TIME = "$Time$";

    public static String BANDWIDTH = "$Bandwidth$";
    public static String VIDEO_CONTENT_TYPE = "video";

    public static String AUDIO_CONTENT_TYPE = "audio";

    // 媒体播放长度 ，如 PT1M49.420S
    private static final Pattern mediaPresentationDurationPattern = Pattern.compile("PT(\\d+H)?(\\d+M)?([\\d\\.]+S)?");

    /**
     * Greedy and DOTALL, so the match runs from the first "<MPD" to the last "</MPD>" across line
     * breaks, dropping any text before or after.
     */
    public static final Pattern mpdContentPattern = Pattern.compile("<MPD.*\\<\\/MPD>", Pattern.DOTALL);

    /**
     * Only a substring test, so ".mpd" anywhere in the URL, including a query string, counts.
     */
    public static boolean isDashUrl(String url) {
        if (StrUtil.isBlank(url)) {
            return false;
        }
        return url.contains(".mpd");
    }

    public static Mpd parseDashFile(String content) {

        // 将number替换为可用数字形式
        content = content.replace(_NUMBER, NUMBER);

        // From here on, only the plain $Number$ placeholder has to be handled; other number
        // formats are left untouched by the replace above.
        String mpdContent = ReUtil.getGroup0(mpdContentPattern, content);
        // Text without an MPD block stops here with an assertion failure rather than an XML parse
        // error.
        Assert.notNull(mpdContent, "提取不到mpd内容");

        Document docResult = XmlUtil.readXML(mpdContent);

        // Takes the first MPD element; its duration is converted to seconds, e.g. PT1M49.420S
        // becomes 109.42.
        Element elementMpd = (Element) docResult.getElementsByTagName("MPD").item(0);

        Mpd mpd = new Mpd();

        mpd.setBaseUrl(DashUtil.getContentByTag(elementMpd, "BaseURL"));
        String mediaPresentationDuration = elementMpd.getAttribute("mediaPresentationDuration");
        if (StrUtil.isNotBlank(mediaPresentationDuration)) {
            double mediaPresentationDurationSecond = transToSecond(mediaPresentationDuration);
            mpd.setMediaPresentationDuration(mediaPresentationDurationSecond);
        }

        // Periods keep document order, one MpdPeriod each; a manifest without Period elements
        // yields an empty list.
        List<Element> periodElements = XmlUtil.getElements(docResult.getDocumentElement(), "Period");
        List<MpdPeriod> mpdPeriodList = new ArrayList<>();
        for (Element periodElement : periodElements) {

            MpdPeriod mpdPeriod = parsePeriod(periodElement);

            mpdPeriodList.add(mpdPeriod);
        }
        mpd.setMpdPeriodList(mpdPeriodList);


        return mpd;
    }

    /**
     * 将其转为 double， 且转为秒
     */
    private static double transToSecond(String mediaPresentationDuration) {
        // getAllGroups returns the whole match first, so the loop starts at index 1 and only sees
        // the hour, minute and second groups.
        List<String> timeList = ReUtil.getAllGroups(mediaPresentationDurationPattern, mediaPresentationDuration);
        double seconds = 0;
        // Example: "PT1H2M3.5S" gives groups 1H, 2M and 3.5S, adding 3600 + 120 + 3.5 = 3723.5.
        // Groups absent from the text are null and skipped, so "PT" alone totals 0.
        for (int i = 1; i < timeList.size(); i++) {
            String time = timeList.get(i);
            if (time == null) {
                continue;
            }

            // Drops the trailing unit letter and parses the number; the pattern only lets the
            // seconds part carry a fraction.
            double timeNum = Double.parseDouble(time.substring(0, time.length() - 1));

            if (time.endsWith("H")) {

                seconds += (timeNum * 60 * 60);

            } else if (time.endsWith("M")) {

                seconds += (timeNum * 60);

            } else if (time.endsWith("S")) {

                seconds += timeNum;

            } else {
                throw new UnsupportedOperationException();
            }

        }

        return seconds;
    }


    /**
     * Null when the element is absent, so callers can tell a missing tag from one with empty text.
     */
    private static String getContentByTag(Element element, String tag) {
        Element e = XmlUtil.getElement(element, tag);
        if (e != null) {
            return e.getTextContent();
        }
        return null;
    }

    /**
     * Null means the element is absent; a present element without the attribute gives the empty
     * string, which DOM getAttribute returns for missing attributes.
     */
    private static String getAttributeByTagAndAttrName(Element element, String tagName, String attrName) {

        Element e = XmlUtil.getElement(element, tagName);

        if (e != null) {
            return e.getAttribute(attrName);
        }
        return null;
    }


    /**
     * Duration is converted to seconds, but start is kept as raw attribute text; id and start are
     * empty strings when absent.
     */
    private static MpdPeriod parsePeriod(Element periodElement) {
        List<Element> adaptationSetElement = XmlUtil.getElements(periodElement, "AdaptationSet");
        MPDAdaptationSet videoMpdAdaptationSet = null;
        MPDAdaptationSet audioMpdAdaptationSet = null;

        MpdPeriod mpdPeriod = new MpdPeriod();

        List<MPDAdaptationSet> mpdAdaptationSetList = new ArrayList<>();

        String id = periodElement.getAttribute("id");
        String start = periodElement.getAttribute("start");

        String duration = periodElement.getAttribute("duration");
        if (StrUtil.isNotBlank(duration)) {
            mpdPeriod.setDuration(transToSecond(duration));
        }

        mpdPeriod.setId(id).setStart(start);

        String baseUrl = getContentByTag(periodElement, "BaseURL");
        mpdPeriod.setBaseUrl(baseUrl);


        // A set counts as audio when its content type is exactly "audio" or its mime type contains
        // "audio". Only the first audio set is kept and later ones are dropped, while every other
        // set goes into the list.
        for (Element element : adaptationSetElement) {
            MPDAdaptationSet mpdAdaptationSet = parseMPDAdaptationSet(element);
            // 音轨
            if (AUDIO_CONTENT_TYPE.equals(mpdAdaptationSet.getContentType()) || mpdAdaptationSet.getMimeType().contains(AUDIO_CONTENT_TYPE)) {
                if (audioMpdAdaptationSet == null) {
                    audioMpdAdaptationSet = mpdAdaptationSet;
                }
                // 视频轨
            } else {
                mpdAdaptationSetList.add(mpdAdaptationSet);
            }
        }


        mpdPeriod.setMpdAdaptationSetList(mpdAdaptationSetList);


        // 添加音轨
        if (audioMpdAdaptationSet != null) {
            // Every non-audio set references the same audio set instance; the audio set itself is
            // never in the list.
            for (MPDAdaptationSet mpdAdaptationSet : mpdAdaptationSetList) {
                mpdAdaptationSet.setAudioMPDAdaptationSet(audioMpdAdaptationSet);
            }
        }


        return mpdPeriod;
    }

    private static MPDAdaptationSet parseMPDAdaptationSet(Element element) {
        String mimeType = element.getAttribute("mimeType");
        // The ContentComponent contentType wins; the set's own attribute is read only when that
        // element is missing entirely, not when it merely lacks the attribute.
        String contentType = getAttributeByTagAndAttrName(element, "ContentComponent", "contentType");
        if (contentType == null) {
            contentType = element.getAttribute("contentType");
        }


        MPDAdaptationSet mpdAdaptationSet = new MPDAdaptationSet();

        mpdAdaptationSet.setMimeType(mimeType).setContentType(contentType);

        List<MpdRepresentation> mpdRepresentationList = new ArrayList<>();
        // Representations are parsed before the set-level template is applied, so their own
        // SegmentTemplate is already present for the null check below.
        List<Element> elementList = XmlUtil.getElements(element, "Representation");
        for (Element sonElement : elementList) {
            MpdRepresentation mpdRepresentation = parseMPDRepresentation(sonElement);
            mpdRepresentationList.add(mpdRepresentation);
        }


        Element segmentTemplate = XmlUtil.getElement(element, "SegmentTemplate");
        if (segmentTemplate != null) {
            // One template object is shared by every representation that lacks its own, so changes
            // to it affect all of them.
            MpdSegmentTemplate mpdSegmentTemplate = parseMpdSegmentTemplate(segmentTemplate);
            for (MpdRepresentation mpdRepresentation : mpdRepresentationList) {
                // Representation 自己的 SegmentTemplate 优先
                if (mpdRepresentation.getMpdSegmentTemplate() == null) {
                    mpdRepresentation.setMpdSegmentTemplate(mpdSegmentTemplate);
                }
            }
        }

        if (!mpdRepresentationList.isEmpty()) {
            // 按清晰度枚举顺序排序
            mpdRepresentationList.sort(Comparator.comparingInt(o -> o.getVideoQualityEnum().forSort().ordinal()));
        }


        mpdAdaptationSet.setMpdRepresentationList(mpdRepresentationList);

        return mpdAdaptationSet;
    }

    private static MpdRepresentation parseMPDRepresentation(Element element) {
        MpdRepresentation mpdRepresentation = new MpdRepresentation();
        String idStr = element.getAttribute("id");
        mpdRepresentation.setId(idStr);
        String codecs = element.getAttribute("codecs");
        mpdRepresentation.setCodecs(codecs);

        Integer width = getElementAttrIntValue(element, "width");
        Integer height = getElementAttrIntValue(element, "height");
        mpdRepresentation.setWidth(width);
        mpdRepresentation.setHeight(height);
        // The quality lookup receives the height as text; a missing height is passed as the string
        // "null".
        VideoQualityEnum videoQualityEnum = VideoQualityEnum.getMatchQualityEnumV2(String.valueOf(height));
        mpdRepresentation.setVideoQualityEnum(videoQualityEnum);
        // Label such as "1920x1080"; an absent dimension shows as "null" inside it.
        mpdRepresentation.setQuality(width + "x" + height);

        // Numeric attributes throw NumberFormatException when present but not integers, which
        // aborts the whole manifest parse.
        mpdRepresentation.setBandwidth(getElementAttrIntValue(element, "bandwidth"));
        mpdRepresentation.setBaseUrl(getContentByTag(element, "BaseURL"));

        String mimeType = element.getAttribute("mimeType");
        mpdRepresentation.setMimeType(mimeType);

        // 大小
        Long length = getElementAttrLongValue(element, "FBContentLength");
        // Null when the FBContentLength attribute is blank or absent.
        mpdRepresentation.setSize(length);


        //SegmentTemplate
        Element segmentTemplate = XmlUtil.getElement(element, "SegmentTemplate");
        // Set here first; parseMPDAdaptationSet later fills in the set-level template only where
        // this left it null.
        if (segmentTemplate != null) {
            MpdSegmentTemplate mpdSegmentTemplate = parseMpdSegmentTemplate(segmentTemplate);
            mpdRepresentation.setMpdSegmentTemplate(mpdSegmentTemplate);
        }

        //contentProtection
        {
            Element contentProtectionElement = XmlUtil.getElement(element, "ContentProtection");
            if (contentProtectionElement != null) {
                MPDContentProtection mpdContentProtection = parseMPDContentProtection(contentProtectionElement);
                mpdRepresentation.setMpdContentProtection(mpdContentProtection);
            }
        }

        // SegmentList
        {
            Element segmentList = XmlUtil.getElement(element, "SegmentList");
            if (segmentList != null) {
                MpdSegmentList mpdSegmentList = parseSegmentList(segmentList);
                // The range flag is copied up to the representation; in that case the list holds
                // only fragments read before the first range-only SegmentURL.
                if (mpdSegmentList.isRangeType()) {
                    mpdRepresentation.setRangeType(true);
                }
                mpdRepresentation.setMpdSegmentList(mpdSegmentList);
            }
        }


        // SegmentBase
        {
            // A representation may carry a template, a segment list and a segment base together;
            // each is parsed independently when present.
            Element segmentBaseElement = XmlUtil.getElement(element, "SegmentBase");
            if (segmentBaseElement != null) {
                MpdSegmentBase segmentBase = parseSegmentBase(segmentBaseElement);
                mpdRepresentation.setMpdSegmentBase(segmentBase);
            }
        }

        return mpdRepresentation;
    }

    private static MpdSegmentTemplate parseMpdSegmentTemplate(Element segmentTemplate) {
        MpdSegmentTemplate mpdSegmentTemplate = new MpdSegmentTemplate();
        // startNumber defaults to 1; duration and timescale stay null when absent, and
        // initialization and media keep their placeholders unexpanded.
        Integer number = getElementAttrIntValue(segmentTemplate, "startNumber");
        if (number == null) {
            number = 1;
        }
        mpdSegmentTemplate.setStartNumber(number);
        Integer duration = getElementAttrIntValue(segmentTemplate, "duration");
        mpdSegmentTemplate.setDuration(duration);
        Integer timescale = getElementAttrIntValue(segmentTemplate, "timescale");
        mpdSegmentTemplate.setTimescale(timescale);
        String initialization = segmentTemplate.getAttribute("initialization");
        mpdSegmentTemplate.setInitialization(initialization);
        String media = segmentTemplate.getAttribute("media");
        mpdSegmentTemplate.setMedia(media);


        // SegmentTimeline 部分
        Element segmentTimelineElement = XmlUtil.getElement(segmentTemplate, "SegmentTimeline");
        if (segmentTimelineElement != null) {

            MpdSegmentTimeline mpdSegmentTimeline = parseTimeline(segmentTimelineElement);

            mpdSegmentTemplate.setMpdSegmentTimeline(mpdSegmentTimeline);
        }

        return mpdSegmentTemplate;
    }

    private static MpdSegmentTimeline parseTimeline(Element segmentTimelineElement) {
        MpdSegmentTimeline mpdSegmentTimeline = new MpdSegmentTimeline();

        List<MpdSegmentTimelineS> mpdSegmentTimelineSList = new ArrayList<>();
        // The list is attached before it is filled, so entries added in the loop are visible
        // through the timeline.
        mpdSegmentTimeline.setMpdSegmentTimelineSList(mpdSegmentTimelineSList);

        // Each S entry gets t as a long start time, d as an int duration and r as a total segment
        // count; without t, setT is never called.
        List<Element> mpdSegmentTimelineSElementList = XmlUtil.getElements(segmentTimelineElement, "S");
        for (Element element : mpdSegmentTimelineSElementList) {
            MpdSegmentTimelineS mpdSegmentTimelineS = new MpdSegmentTimelineS();

            mpdSegmentTimelineSList.add(mpdSegmentTimelineS);

            String t = element.getAttribute("t");
            String d = element.getAttribute("d");
            String r = element.getAttribute("r");

            if (StrUtil.isNotBlank(t)) {
                mpdSegmentTimelineS.setT(Long.parseLong(t));
            }

            if (StrUtil.isNotBlank(d)) {
                mpdSegmentTimelineS.setD(Integer.parseInt(d));
            }

            if (StrUtil.isNotBlank(r)) {
                // r counts the repeats after the first segment, so r="2" stands for 3 segments
                mpdSegmentTimelineS.setR(Integer.parseInt(r) + 1);
            } else {
                // An entry without r stands for a single segment.
                mpdSegmentTimelineS.setR(1);
            }
        }
        return mpdSegmentTimeline;
    }

    private static MpdSegmentList parseSegmentList(Element segmentList) {
        MpdSegmentList mpdSegmentList = new MpdSegmentList();

        // The initialization URL always occupies index 0 of fragments, and is null when no
        // Initialization element exists.
        String initSegment = getAttributeByTagAndAttrName(segmentList, "Initialization", "sourceURL");

        List<String> fragments = new ArrayList<>();
        mpdSegmentList.setFragments(fragments);
        fragments.add(initSegment);

        List<Element> elementList = XmlUtil.getElements(segmentList, "SegmentURL");
        for (Element element : elementList) {
            String segmentUrl = element.getAttribute("media");
            // A SegmentURL with no media but a mediaRange marks the list as byte-range based and
            // stops the scan; one with both blank is still added as an empty string.
            if (StrUtil.isBlank(segmentUrl) && StrUtil.isNotBlank(element.getAttribute("mediaRange"))) {
                mpdSegmentList.setRangeType(true);
                break;
            } else {
                fragments.add(segmentUrl);
            }
        }
        return mpdSegmentList;
    }

    private static MpdSegmentBase parseSegmentBase(Element segmentBaseElement) {
        MpdSegmentBase mpdSegmentBase = new MpdSegmentBase();

        // Tri-state: null when absent, and true only for the exact text "true".
        Boolean indexRangeExact = getElementAttrBoolValue(segmentBaseElement, "indexRangeExact");
        mpdSegmentBase.setIndexRangeExact(indexRangeExact);

        // Kept as raw "start-end" text; calSegmentBaseRange later reads its end.
        String indexRange = segmentBaseElement.getAttribute("indexRange");
        mpdSegmentBase.setIndexRange(indexRange);

        String initializationRange = getAttributeByTagAndAttrName(segmentBaseElement, "Initialization", "range");
        mpdSegmentBase.setInitializationRange(initializationRange);


        return mpdSegmentBase;
    }


    private static MPDContentProtection parseMPDContentProtection(Element element) {
        MPDContentProtection mpdContentProtection = new MPDContentProtection();

        String schemeIdUri = element.getAttribute("schemeIdUri");

        mpdContentProtection.setSchemeIdUri(schemeIdUri);
        String value = element.getAttribute("value");
        mpdContentProtection.setValue(value);

        // Read by qualified name including the cenc prefix, with no namespace lookup.
        String cencDefaultKid = element.getAttribute("cenc:default_KID");
        mpdContentProtection.setCencDefaultKid(cencDefaultKid);

        return mpdContentProtection;
    }





    /**
     * Blank or absent attributes map to null instead of 0, so missing and zero stay distinct;
     * non-numeric text throws.
     */
    private static Integer getElementAttrIntValue(Element element, String attr) {
        String value = element.getAttribute(attr);
        if (StrUtil.isBlank(value)) {
            return null;
        }
        return Integer.parseInt(value);
    }

    private static Long getElementAttrLongValue(Element element, String attr) {
        String value = element.getAttribute(attr);
        if (StrUtil.isBlank(value)) {
            return null;
        }
        return Long.parseLong(value);
    }


    private static Boolean getElementAttrBoolValue(Element element, String attr) {
        String value = element.getAttribute(attr);
        if (StrUtil.isBlank(value)) {
            return null;
        }
        // Case-sensitive, so "TRUE" or "1" give false.
        return value.equals("true");
    }


    public static String extractBaseUrl(String url) {

        if (url == null) {
            return null;
        }

        Pattern baseUrlPattern = Pattern.compile("(https?:\\/\\/.*\\/).*.mpd");

        return ReUtil.getGroup1(baseUrlPattern, url);
    }


    public static Long calSegmentBaseRange(MpdSegmentBase segmentBase) {
        String indexRange = segmentBase.getIndexRange();
        // Keeps the end offset of the index range, e.g. "0-1234" gives 1234; text without a dash
        // is parsed whole, since indexOf returns -1.
        String lastIndex = indexRange.substring(indexRange.indexOf("-") + 1);
        return Long.parseLong(lastIndex);
    }

}
