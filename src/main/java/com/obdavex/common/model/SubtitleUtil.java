/*
 * Converts subtitle text between SRT, WebVTT, LRC, ASS, the cc XML transcript and plain text. Each
 * source format is parsed into a list of SubtitleBlock entries, each holding a start, an end,
 * content, and optionally an LRC tag or a second-language line. A writer then renders that list in
 * the target format. SRT and WebVTT output share one private writer that takes a time-formatting
 * function. subtitlePretty can be applied to a parsed list to split cues longer than
 * maxSubtitleContentLength. The static fields hold fixed settings that the methods read and never
 * change.
 */
package com.obdavex.common.model;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.obdavex.common.enums.SubtitleTypeEnum;
import com.obdavex.common.utils.DurationUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 字幕工具
 *  *.srt、*.vtt、*.lrc 字幕格式解析
 *  *.ass 字幕格式创建
 */
public class SubtitleUtil {

    /**
     * Used to write SRT and WebVTT timing lines, to split them when parsing, and to spot WebVTT
     * timing lines. It has no regex metacharacters, so String.split and the pattern built later
     * both treat it as literal text.
     */
    private static final String SRT_SEPARATOR = "-->";

    /**
     * 字幕转换
     *
     * @param srcType,字幕原格式
     * @param destType，字幕新格式
     * @param content，原字幕内容
     * @return 新字幕内容
     */

    public static String subtitleTrans(SubtitleTypeEnum srcType, SubtitleTypeEnum destType, String content) {
        List<SubtitleBlock> subtitleBlockList;

        // 转换源
        subtitleBlockList = switch (srcType) {
            case lrc -> lrcToSubtitleBlock(content);
            case ass -> assToSubtitleBlock(content);
            case cc -> CC2Block(content);
            case vtt -> vttToSubtitleBlock(content);
            case srt -> srt2SubtitleBlockList(content);
            case txt -> null;
        };

        // 目标转换
        return switch (destType) {
            case lrc -> toLrc(subtitleBlockList, false);
            case ass -> subtitleBlockList2Ass(subtitleBlockList);
            case cc -> toCC(subtitleBlockList);
            case vtt -> subtitleBlockList2Vtt(subtitleBlockList);
            case srt -> toSrt(1, subtitleBlockList);
            case txt -> toTxt(subtitleBlockList);
        };
    }

    public static String toSrt(SubtitleTypeEnum subtitleTypeEnum, String content) {
        return toSrt(subtitleTypeEnum, content, false);
    }

    public static String toSrt(SubtitleTypeEnum subtitleTypeEnum, String content, boolean bilingual) {
        // SRT input is returned unchanged. txt input is also returned as it stands, with no
        // conversion.
        if (subtitleTypeEnum.equals(SubtitleTypeEnum.srt)) {
            return content;
        }
        if (subtitleTypeEnum.equals(SubtitleTypeEnum.txt)) {
            return content;
        }

        // The srt and txt arms cannot be reached after the early returns. The switch expression
        // still needs them to cover every enum constant.
        List<SubtitleBlock> subtitleBlockList = switch (subtitleTypeEnum) {
            case srt, txt -> null;
            case lrc -> lrcToSubtitleBlock(content);
            case ass -> assToSubtitleBlock(content);
            case cc -> CC2Block(content);
            case vtt -> vttToSubtitleBlock(content);
        };


        return toSrt(1, subtitleBlockList, bilingual);
    }

    public static String toSrt(int startIndex, List<SubtitleBlock> subtitleBlockList) {
        return toSrt(startIndex, subtitleBlockList, false);
    }

    public static String toSrt(int startIndex, List<SubtitleBlock> subtitleBlockList, boolean bilingual) {
        return toSrt(startIndex, subtitleBlockList, bilingual, DurationUtil::getDuration);
    }

    /**
     * Shared by the SRT and WebVTT writers. Cues are numbered from startIndex, and timeFormat
     * decides how each time is printed. A null or empty list gives null, not an empty string.
     */
    private static String toSrt(int startIndex, List<SubtitleBlock> subtitleBlockList, boolean bilingual, Function<Duration, String> timeFormat) {
        if (CollUtil.isEmpty(subtitleBlockList)) {
            return null;
        }

        // A startIndex of 0 or below is raised to 1, so the first cue printed is numbered at least
        // 1.
        if (startIndex < 1) {
            startIndex = 1;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {
            if (null == subtitleBlock) {
                continue;
            }
            // Blocks missing either time are skipped and do not use up a number. LRC tag blocks
            // and the final LRC block of a list with no timed lines have no end, so they are
            // dropped here.
            if (subtitleBlock.getStart() == null || subtitleBlock.getTo() == null) {
                continue;
            }

            // The post-increment numbers the cue before moving on. With startIndex 1 and three
            // valid blocks, the cues are numbered 1, 2 and 3.
            stringBuilder.append(startIndex++).append("\n");
            stringBuilder.append("%s %s %s\n".formatted(timeFormat.apply(subtitleBlock.getStart()), SRT_SEPARATOR, timeFormat.apply(subtitleBlock.getTo())));
            stringBuilder.append(subtitleBlock.getContent()).append("\n");

            // The second-language line is written as an extra text line inside the same cue,
            // directly under the main content.
            if (bilingual && subtitleBlock.getNextContent() != null) {
                stringBuilder.append(subtitleBlock.getNextContent()).append("\n");
            }

            // The blank line closes each cue, so the output also ends with one blank line.
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Reads every element named text anywhere in the XML document. Its start attribute is the
     * start time and its dur attribute is a length, not an end time. Blank input gives null.
     */
    public static List<SubtitleBlock> CC2Block(String src) {
        if (StrUtil.isBlank(src)) {
            return null;
        }
        Document document = XmlUtil.parseXml(src);

        NodeList nodeList = document.getElementsByTagName("text");

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element element) {
                String start = element.getAttribute("start");
                String to = element.getAttribute("dur");

                String content = element.getTextContent();

                SubtitleBlock subtitleBlock = new SubtitleBlock();

                Duration startDur = DurationUtil.parseDuration(start);
                // The end is computed as start plus dur. A block with start 2s and dur 3s ends at
                // 5s.
                subtitleBlock.setStart(startDur)
                        .setTo(startDur.plus(DurationUtil.parseDuration(to)))
                        .setContent(content);
                subtitleBlockList.add(subtitleBlock);
            }
        }

        return subtitleBlockList;
    }

    /**
     * Writes the reverse of CC2Block. dur is written as end minus start, so a block from 2s to 5s
     * gets dur 3s. Content is XML-escaped so that characters such as < and & do not break the
     * markup.
     */
    public static String toCC(List<SubtitleBlock> subtitleBlockList) {
        if (CollUtil.isEmpty(subtitleBlockList)) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        stringBuilder.append("<transcript>\n");

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {
            stringBuilder.append("\t<text start=\"%s\" dur=\"%s\">%s</text>"
                    .formatted(DurationUtil.getShortDuration(subtitleBlock.getStart()),
                            DurationUtil.getShortDuration(subtitleBlock.getTo().minus(subtitleBlock.getStart())),
                            XmlUtil.escape(subtitleBlock.getContent())
                    ));
            stringBuilder.append("\n");
        }

        stringBuilder.append("</transcript>\n");
        return stringBuilder.toString();
    }

    /**
     * Only a null list gives null. An empty list gives an empty string. Times are dropped and each
     * block's content becomes one line.
     */
    public static String toTxt(List<SubtitleBlock> subtitleBlockList) {
        if (subtitleBlockList == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {
            stringBuilder.append(subtitleBlock.getContent()).append("\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Reads SRT, and also WebVTT shaped like SRT, using a three-step cycle kept in index. Step 0
     * expects the cue number, step 1 the timing line, and step 2 the text. Blank lines are skipped
     * and do not advance the cycle.
     */
    public static List<SubtitleBlock> srt2SubtitleBlockList(String src) {
        String[] lineArr = src.split("\n");

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();
        SubtitleBlock subtitleBlock = null;
        int index = 0;

        StringBuilder contentBuilder = new StringBuilder();

        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }

            // Trimming also removes the carriage return left on each line when CRLF input is split
            // on newline alone.
            line = StrUtil.trim(line);

            // A WEBVTT header line is ignored, so WebVTT files with numbered cues parse here as
            // well.
            if (line.equals("WEBVTT")) {
                continue;
            }

            // A non-numeric line where a number is expected is read as another content line of the
            // current block. Extra text lines are joined with a space between them. A text
            // line that is only an integer starts a new block instead.
            if (index == 0 && !NumberUtil.isInteger(line)) {
                index = 2;
            }

            // Reaching step 0 with an integer line starts a new block. First, the text gathered
            // for the previous block is stored in it and the buffer is cleared.
            if (index == 0) {
                if (!NumberUtil.isInteger(line)) {
                    throw new IllegalArgumentException("index invalid:" + line);
                }

                if (subtitleBlock != null) {
                    subtitleBlock.setContent(contentBuilder.toString().replace("\n", " "));
                    contentBuilder.delete(0, contentBuilder.length());
                }

                subtitleBlock = new SubtitleBlock();
                subtitleBlockList.add(subtitleBlock);
            } else if (index == 1) {
                // Cue settings after the times are cut off from the word line onward.
                // '00:00:01,000 --> 00:00:02,000 line:90%' becomes '00:00:01,000 -->
                // 00:00:02,000'.
                if (line.contains("line")) {
                    line = line.substring(0, line.indexOf("line") - 1);
                }

                String[] durArr = line.split(SRT_SEPARATOR);
                if (durArr.length != 2) {
                    throw new IllegalArgumentException("data invalid:" + line);
                }

                Duration from = DurationUtil.parseDuration(durArr[0]);
                Duration to = DurationUtil.parseDuration(durArr[1]);

                subtitleBlock.setStart(from).setTo(to);
            } else if (index == 2) {
                // Text lines of one cue are joined with single spaces, so a two-line cue 'Hello'
                // and 'world' becomes 'Hello world'.
                contentBuilder.append(contentBuilder.isEmpty() ? "" : " ").append(line);
            }
            // The cycle wraps from step 2 back to step 0. A text line that follows another text
            // line is therefore checked again as a possible cue number.
            index++;
            index %= 3;
        }

        // The last block has no following number line to close it, so its gathered text is stored
        // after the loop.
        if (subtitleBlock != null) {
            subtitleBlock.setContent(contentBuilder.toString());
        }
        return subtitleBlockList;
    }

    /**
     * srt 字幕转换成 字幕块（每块固定为序号、时间、单行内容）
     */
    @Deprecated
    public static List<SubtitleBlock> _srt2SubtitleBlockList(String src) {
        // Every cue must be exactly three non-blank lines: number, timing and one text line. A
        // second text line would land in the number step and throw "index invalid".
        String[] lineArr = src.split("\n");

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();
        SubtitleBlock subtitleBlock = null;
        int index = 0;

        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }

            line = StrUtil.trim(line);

            if (index == 0) {
                if (!NumberUtil.isInteger(line)) {
                    throw new IllegalArgumentException("index invalid:" + line);
                }

                subtitleBlock = new SubtitleBlock();
                subtitleBlockList.add(subtitleBlock);
            } else if (index == 1) {
                String[] durArr = line.split(SRT_SEPARATOR);
                if (durArr.length != 2) {
                    throw new IllegalArgumentException("data invalid:" + line);
                }

                Duration from = DurationUtil.parseDuration(durArr[0]);
                Duration to = DurationUtil.parseDuration(durArr[1]);

                subtitleBlock.setStart(from).setTo(to);
            } else if (index == 2) {
                subtitleBlock.setContent(line);
            }

            index++;
            index %= 3;
        }


        return subtitleBlockList;
    }

    /**
     * The length limit, counted in Java chars, above which subtitlePretty splits a cue. A content
     * of exactly 30 chars is kept whole.
     */
    static int maxSubtitleContentLength = 30;

    /**
     * Returns a new list. Blocks with blank or short content are passed through as the same
     * objects, and longer ones are replaced by the pieces subtitleSplit makes. The block's start
     * and end are read while splitting, so both must be set.
     */
    public static List<SubtitleBlock> subtitlePretty(List<SubtitleBlock> subtitleBlockList) {

        List<SubtitleBlock> newSubtitleBlockList = new ArrayList<>();

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {
            if (!StrUtil.isBlank(subtitleBlock.getContent())
                    && subtitleBlock.getContent().length() > maxSubtitleContentLength) {
                List<SubtitleBlock> splitSubtitleList = subtitleSplit(subtitleBlock);

                newSubtitleBlockList.addAll(splitSubtitleList);
            } else {
                newSubtitleBlockList.add(subtitleBlock);
            }
        }

        return newSubtitleBlockList;
    }

    /**
     * Checked in list order, not by position in the text. A content holding both a comma and a
     * full stop is split on the comma, even if the full stop comes first.
     */
    static List<String> quoteList = Arrays.asList(",", "，", ".", "。", "!", "！", " ");

    private static List<SubtitleBlock> subtitleSplit(SubtitleBlock subtitleBlock) {

        String content = subtitleBlock.getContent();
        if (StrUtil.isBlank(content)) {
            return Collections.singletonList(subtitleBlock);
        }

        if (content.length() <= maxSubtitleContentLength) {
            return Collections.singletonList(subtitleBlock);
        }

        // Only the first separator in quoteList order that appears anywhere in the content is
        // used, and all its occurrences split the text. The separator characters themselves are
        // removed.
        String separator = null;
        for (String q : quoteList) {
            if (content.contains(q)) {
                separator = q;
                break;
            }
        }

        String[] contentArr;
        if (StrUtil.isNotEmpty(separator)) {
            contentArr = content.split(Pattern.quote(separator));
        } else {
            // With no separator present, the text is cut at half its length. A 41-char content
            // becomes pieces of 20 and 21 chars.
            contentArr = new String[2];

            int separatorIndex = content.length() / 2;
            contentArr[0] = content.substring(0, separatorIndex);
            contentArr[1] = content.substring(separatorIndex);
        }

        // String.split drops trailing empty strings, so content made only of the separator yields
        // an empty array. The block is then kept as it is.
        if (contentArr.length == 0) {
            return Collections.singletonList(subtitleBlock);
        }

        // The cue's time is shared evenly between the pieces using whole-millisecond integer
        // division. For 1000 ms and 3 pieces, each gets 333 ms and the last piece ends 1 ms before
        // the original end.
        long durMil = subtitleBlock.getTo().toMillis() - subtitleBlock.getStart().toMillis();

        long stepMil = durMil / contentArr.length;

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();
        Duration curDuration = subtitleBlock.getStart();

        for (String splitContent : contentArr) {
            SubtitleBlock newSubtitleBlock = new SubtitleBlock();
            newSubtitleBlock.setStart(curDuration);
            curDuration = curDuration.plusMillis(stepMil);
            newSubtitleBlock.setTo(curDuration);

            newSubtitleBlock.setContent(splitContent);

            // A piece still longer than the limit is split again with its own share of time.
            // Halving always shortens the text, so the recursion ends.
            if (splitContent.length() > maxSubtitleContentLength) {
                subtitleBlockList.addAll(subtitleSplit(newSubtitleBlock));
            } else {
                subtitleBlockList.add(newSubtitleBlock);
            }
        }

        return subtitleBlockList;
    }


    /**
     * A fixed ASS header that ends with the [Events] Format line. The Dialogue lines that
     * subtitleBlockList2Ass writes follow it in the order Layer, Start, End, Style, Name, MarginL,
     * MarginR, MarginV, Effect, Text.
     */
    public static final String assStart = """
            [Script Info]
            Title:
            Original Script:
            Synch Point:0
            ScriptType: v4.00+
            Collisions:Normal
            PlayResX:1280
            PlayResY:720
            Timer:100.0000
            Video Aspect Ratio: 0
            Video Zoom: 6
            Video Position: 0
            Last Style Storage: Default

            [V4+ Styles]
            Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding
            Style: CNsub,STZhongsong,44,&H00FFFFFF,&HF0000000,&H001F0A79,&H90000000,-1,0,0,0,100,100,0,0,1,2,1,2,30,30,15,134
            Style: JPsub,MS Mincho,28,&H00FFFFFF,&HF0000000,&H00000000,&H90000000,-1,0,0,0,100,100,0,0,1,1,1,2,0,0,10,128
            Style: zhushi,simhei,22,&H00FFFFFF,&HF0000000,&H00150861,&H90000000,-1,0,0,0,100,100,0,0,1,2,1,8,30,30,10,134
            Style: EDJ,@MS PGothic,28,&H00EEEEEE,&HFF00FFFF,&H20222222,&H80000000,-1,0,0,0,100,100,0,270,1,0,1,7,40,40,10,128
            Style: EDC,@simhei,30,&H00EEEEEE,&H0000FFFF,&H20222222,&H80000000,-1,0,0,0,100,100,0,270,1,0,1,3,40,40,10,134
            Style: jinggao,方正准圆_GBK,20,&H00FFFFFF,&H80000000,&H00000000,&HFF555555,-1,0,0,0,100,100,1,0,1,2,1,8,10,10,12,134

            [Events]
            Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
            """;

    public static String subtitleBlockList2Ass(List<SubtitleBlock> subtitleBlockList) {
        // Blocks follow the fixed header, one per line. Every Dialogue uses style EDJ and name
        // NTP. A null list (a txt source) gives null, as the other writers do.
        if (subtitleBlockList == null) {
            return null;
        }
        StringJoiner assJoiner = new StringJoiner("\n");

        assJoiner.add(assStart);

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {

            // Fills the columns of the header's Format line in order: layer 0, the two times,
            // style, name, three zero margins, an empty Effect, and then the text. The text goes
            // in unescaped, so commas in it stay part of the last column.
            assJoiner.add(
                    "Dialogue: 0,%s,%s,EDJ,NTP,0000,0000,0000,,%s"
                            .formatted(
                                    assTime(subtitleBlock.getStart()),
                                    assTime(subtitleBlock.getTo()),
                                    subtitleBlock.getContent()
                            )
            );
        }

        return assJoiner.toString();
    }

    /**
     * ASS 时间 h:mm:ss.cc（百分之一秒），其中不能有逗号，逗号是列分隔符
     */
    private static String assTime(Duration duration) {
        // Hours are not limited to 0-23, and milliseconds are cut to hundredths by integer
        // division. 3750 ms prints as 0:00:03.75, and 3759 ms also prints 0:00:03.75.
        return "%d:%02d:%02d.%02d".formatted(duration.toHours(), duration.toMinutesPart(), duration.toSecondsPart(), duration.toMillisPart() / 10);
    }

    /**
     * ass 格式字幕转换为字幕块
     * Dialogue: 0,0:00:03.75,0:00:06.55,EDJ,NTP,0000,0000,0000,,ワイヤレスイヤフォンだからこそ
     * Dialogue: 0,0:00:06.58,0:00:08.58,EDJ,NTP,0000,0000,0000,,イヤフォンが邪魔になる動画案件
     * */
    public static List<SubtitleBlock> assToSubtitleBlock(String src) {

        // Parsing starts after the [Events] marker, so the Script Info and Styles sections are
        // never read.
        src = src.substring(src.indexOf("[Events]") + "[Events]".length());

        // The optional carriage return in the split pattern lets both LF and CRLF files parse.
        String[] lines = src.split("\r?\n");

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();

        int startIndex = -1;

        int toIndex = -1;

        int contentIndex = -1;

        for (String line : lines) {
            if (StrUtil.isBlank(line)) {
                continue;
            }

            // Column positions come from the Format line and are found by name, ignoring case and
            // spaces. The column order in the file may therefore differ from the one written by
            // subtitleBlockList2Ass.
            if (line.startsWith("Format:")) {
                // The kept colon stays in the first item (':Layer'), but only Start, End and Text
                // are looked up, and the item positions still count from 0.
                String format = line.substring(line.indexOf(":"));

                String[] formatItems = format.split(",");
                for (int i = 0; i < formatItems.length; i++) {

                    if ("start".equalsIgnoreCase(StrUtil.trim(formatItems[i]))) {
                        startIndex = i;
                    } else if ("end".equalsIgnoreCase(StrUtil.trim(formatItems[i]))) {
                        toIndex = i;
                    } else if ("text".equalsIgnoreCase(StrUtil.trim(formatItems[i]))) {
                        contentIndex = i;
                    }
                }
            } else {
                Assert.isTrue(startIndex > -1, "找不到开始索引");
                // Every other non-blank line is read as an event, whatever its prefix. Only the
                // part after the first colon is kept. 'Dialogue: 0,0:00:03.75,...' becomes '
                // 0,0:00:03.75,...'.
                line = line.substring(line.indexOf(":") + 1);

                // The Text column is the rest of the line, commas included.
                String[] lineItem = line.split(",", contentIndex + 1);

                // With the header's Format, Start is item 1, End is item 2 and Text is item 9. The
                // split limit of 10 keeps commas inside the text.
                String startDur = lineItem[startIndex];
                String toDur = lineItem[toIndex];
                String content = lineItem[contentIndex];

                SubtitleBlock subtitleBlock = new SubtitleBlock();

                subtitleBlock.setStart(DurationUtil.parseDuration(startDur))
                        .setTo(DurationUtil.parseDuration(toDur))
                        .setContent(content);

                subtitleBlockList.add(subtitleBlock);
            }
        }

        return subtitleBlockList;
    }

    /**
     * Matches metadata lines such as [ti:Title]: a word name that starts with a letter, a colon,
     * then the value up to the closing bracket. isMatch requires the whole line to match, and a
     * time-only line such as [00:05.00] is no tag.
     */
    static Pattern TAG_PATTERN = Pattern.compile("\\[([a-zA-Z]\\w*):(.*?)\\]");

    /**
     * lrc 字幕转换成 字幕块
     * [00:00:23.924]23
     *
     * **/
    public static List<SubtitleBlock> lrcToSubtitleBlock(String src) {
        // Each non-blank line becomes one block. Tag lines become tagged blocks with no time, and
        // timed lines become blocks with a start only. End times are filled in after the loop.
        String[] lines = src.split("\n");


        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();

        for (String line : lines) {
            if (StrUtil.isBlank(line)) {
                continue;
            }

            line = StrUtil.trim(line);

            // A whole-line tag match is checked first. Group 1 becomes the tag and group 2 becomes
            // the content, so [ti:Title] gives tag ti and content Title.
            if (ReUtil.isMatch(TAG_PATTERN, line)) {
                String tag = ReUtil.getGroup1(TAG_PATTERN, line);
                String content = ReUtil.get(TAG_PATTERN, line, 2);

                SubtitleBlock subtitleBlock = new SubtitleBlock();
                subtitleBlock.setTag(tag)
                        .setContent(content);

                subtitleBlockList.add(subtitleBlock);
            } else {
                // Only the first bracketed time is read. Any later brackets on the same line stay
                // in the content.
                String start = ReUtil.getGroup1("\\[(.*?)\\]", line);

                String content = line.substring(line.indexOf("]") + 1);
                content = StrUtil.trim(content);

                SubtitleBlock subtitleBlock = new SubtitleBlock();
                subtitleBlock.setStart(DurationUtil.parseDuration(start))
                        .setContent(content);

                subtitleBlockList.add(subtitleBlock);
            }
        }

        if (CollUtil.isEmpty(subtitleBlockList)) {
            return subtitleBlockList;
        }

        // The last line has no following line to end it, so it is shown for 4 seconds after its
        // start.
        SubtitleBlock endSubtitleBlock = subtitleBlockList.get(subtitleBlockList.size() - 1);
        Duration lastStartDuration = endSubtitleBlock.getStart();
        if (lastStartDuration != null) {
            lastStartDuration = lastStartDuration.plusSeconds(4);
            endSubtitleBlock.setTo(lastStartDuration);
        }

        // 循环重设结束时间
        if (CollUtil.isNotEmpty(subtitleBlockList)) {
            // Working backwards, each timed block ends its previous block 1 second before its own
            // start. With starts at 10s, 15s and 20s, the ends become 14s, 19s and 24s. A block
            // that comes just before an untimed tag block gets no end from this loop.
            for (int i = subtitleBlockList.size() - 1; i > 0; i--) {
                SubtitleBlock subtitleBlock = subtitleBlockList.get(i);
                Duration startDuration = subtitleBlock.getStart();

                if (startDuration != null) {
                    SubtitleBlock previousSubtitleBlock = subtitleBlockList.get(i - 1);
                    Duration endDuration = startDuration.minusSeconds(1);
                    previousSubtitleBlock.setTo(endDuration);
                }
            }
        }

        return subtitleBlockList;
    }

    public static String toLrc(List<SubtitleBlock> subtitleBlockList, boolean bilingual) {
        if (CollUtil.isEmpty(subtitleBlockList)) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (SubtitleBlock subtitleBlock : subtitleBlockList) {

            // Tag blocks are written back in the same form they were read: [tag:content].
            if (subtitleBlock.getTag() != null) {
                stringBuilder.append("[%s:%s]\n".formatted(subtitleBlock.getTag(), subtitleBlock.getContent()));
            } else {
                // In bilingual mode both languages go on one line, separated by a space. Only
                // start times are written, so end times are lost.
                if (bilingual && subtitleBlock.getNextContent() != null) {
                    stringBuilder.append("[%s]%s %s\n".formatted(
                            DurationUtil.getLyricDuration(subtitleBlock.getStart()),
                            subtitleBlock.getContent(),
                            subtitleBlock.getNextContent()
                    ));
                } else {
                    stringBuilder.append("[%s]%s\n".formatted(
                            DurationUtil.getLyricDuration(subtitleBlock.getStart()),
                            subtitleBlock.getContent()
                    ));
                }
            }
        }

        return stringBuilder.toString();
    }

    public static String subtitleBlockList2Vtt(List<SubtitleBlock> subtitleBlockList) {
        // WebVTT output is the SRT body, with times as hh:mm:ss.mmm, after the header and a blank
        // line. Numbering and the separator are the same. No body (null or empty list) gives null.
        String srtContent = toSrt(1, subtitleBlockList, false, SubtitleUtil::vttTime);
        return srtContent == null ? null : "WEBVTT\n\n" + srtContent;
    }

    /**
     * WebVTT 时间 hh:mm:ss.mmm
     */
    private static String vttTime(Duration duration) {
        // 3723004 ms prints as 01:02:03.004. The hours are padded to two digits and not limited to
        // 0-23.
        return "%02d:%02d:%02d.%03d".formatted(duration.toHours(), duration.toMinutesPart(), duration.toSecondsPart(), duration.toMillisPart());
    }

    public static List<SubtitleBlock> vttToSubtitleBlock(String src) {
        // Removes the first STYLE section, from the STYLE line up to the first closing brace.
        // DOTALL lets the match run across lines, so CSS rules are not read as cue text.
        src = ReUtil.delFirst(Pattern.compile("STYLE\\n.*?\\}", Pattern.DOTALL), src);

        String[] lineArr = src.split("\n");

        List<SubtitleBlock> subtitleBlockList = new ArrayList<>();
        SubtitleBlock subtitleBlock = null;
        int index = 0;

        StringBuilder contentBuilder = new StringBuilder();

        boolean hasNumber = false;

        for (String line : lineArr) {
            if (StrUtil.isBlank(line)) {
                continue;
            }

            line = StrUtil.trim(line);

            if (line.equals("WEBVTT")) {
                continue;
            }

            // A timing line is recognised by its arrow at any step, so cues without numbers still
            // parse. It opens a block only while no numeric cue line has been seen yet. Once one
            // has been seen, blocks are opened by number lines instead.
            if (line.contains(SRT_SEPARATOR)) {
                index = 1;

                if (!hasNumber) {
                    if (subtitleBlock != null) {
                        subtitleBlock.setContent(contentBuilder.toString().replace("\n", " "));
                        contentBuilder.delete(0, contentBuilder.length());
                    }

                    subtitleBlock = new SubtitleBlock();
                    subtitleBlockList.add(subtitleBlock);
                }
            } else if (index == 0 && !NumberUtil.isInteger(line)) {
                index = 2;
            }

            if (index == 0) {
                if (!NumberUtil.isInteger(line)) {
                    throw new IllegalArgumentException("index invalid:" + line);
                }

                if (subtitleBlock != null) {
                    subtitleBlock.setContent(contentBuilder.toString().replace("\n", " "));
                    contentBuilder.delete(0, contentBuilder.length());
                }
                hasNumber = true;

                subtitleBlock = new SubtitleBlock();
                subtitleBlockList.add(subtitleBlock);

            } else if (index == 1) {
                // Cue settings after the second time (line:, align:, position: ...) are dropped.
                line = line.replaceFirst("(" + SRT_SEPARATOR + "\\s*\\S+).*", "$1");

                String[] durArr = line.split(SRT_SEPARATOR);
                if (durArr.length != 2) {
                    throw new IllegalArgumentException("data invalid:" + line);
                }

                Duration from = DurationUtil.parseDuration(durArr[0]);
                Duration to = DurationUtil.parseDuration(durArr[1]);

                subtitleBlock.setStart(from).setTo(to);

            } else if (index == 2 && subtitleBlock != null) {
                // Header lines before the first cue (Kind:, Language:) belong to no block.
                contentBuilder.append(contentBuilder.isEmpty() ? "" : " ").append(line);
            }

            // After a timing line the cycle moves to step 2, so the next line is read as text
            // whatever its content.
            index++;
            index %= 3;
        }

        if (subtitleBlock != null) {
            subtitleBlock.setContent(contentBuilder.toString());
        }

        return subtitleBlockList;
    }

    /**
     * 计算字幕内容总长度
     */
    public static int calLen(List<SubtitleBlock> subtitleBlockList) {
        // Sums the char lengths of all block contents. Times and tags are not counted, and an
        // empty list gives 0.
        int count = 0;
        for (SubtitleBlock subtitleBlock : subtitleBlockList) {
            count += subtitleBlock.getContent().length();
        }
        return count;
    }
}
