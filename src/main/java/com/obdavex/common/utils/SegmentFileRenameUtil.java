/*
 * Renames segment files from numeric index names to names built from each file's creation time,
 * and returns a regex that matches the renamed files. A format in strftime or DateTimeFormatter
 * style is normalized by toJavaPattern. isValidSegmentExtFormat checks that it prints only digits
 * and underscores. javaPatternToRegex then turns it into a digit regex that replaces "(\d+)" in
 * the caller's pattern. renameSegmentFiles handles matching files in ascending segment order and
 * tracks the names it assigns to resolve clashes. The only shared state is the constant directive
 * table.
 */
package com.obdavex.common.utils;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分段文件重命名工具类。
 * <p>
 * 将分段文件按创建时间重命名：
 * <ul>
 *   <li>将分段文件名模式中的 {@code (\\d+)} 替换为匹配格式化后创建时间的正则</li>
 *   <li>文件名末尾的 _分段号 替换为 _创建时间（如 seg_0.ts → seg_20250527_143022.ts）</li>
 *   <li>rename 时若目标名已存在，追加分段序号重新生成</li>
 * </ul>
 * </p>
 */
public class SegmentFileRenameUtil {

    private static final Logger log = LoggerFactory.getLogger(SegmentFileRenameUtil.class);

    /**
     * strftime → java.time.format.DateTimeFormatter 模式映射。
     * 仅覆盖常用指令。
     */
    private static final String[][] STRFTIME_TO_JAVA = {
            {"%Y", "yyyy"},
            {"%y", "yy"},
            {"%m", "MM"},
            {"%d", "dd"},
            {"%H", "HH"},
            {"%M", "mm"},
            {"%S", "ss"},
    };

    private SegmentFileRenameUtil() {
    }

    /**
     * 校验自定义分段文件扩展名时间格式是否合法。
     * <p>
     * 支持两种风格：
     * <ul>
     *   <li>strftime 风格：如 {@code %Y%m%d%H%M%S}</li>
     *   <li>java.time.DateTimeFormatter 风格：如 {@code yyyyMMdd_HHmmss}</li>
     * </ul>
     * 校验会真实格式化一个固定样例时间，并断言能得到仅含数字和下划线、长度不小于 4 的字符串。
     * </p>
     *
     * @param format 自定义格式
     * @return true 表示格式合法可用；false 表示非法
     */
    public static boolean isValidSegmentExtFormat(String format) {
        if (StrUtil.isBlank(format)) {
            return false;
        }
        try {
            // Example: "%Y%m%d_%H%M%S" -> "yyyyMMdd_HHmmss" -> "20250527_143022", which is valid.
            // "yyyy-MM-dd" fails on the hyphens, "MMM" fails on "May", and "HH" gives "14", which
            // fails the length rule.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(toJavaPattern(format));
            String sample = LocalDateTime.of(2025, 5, 27, 14, 30, 22).format(formatter);
            // The digits-and-underscore rule is what lets javaPatternToRegex map every letter run
            // to \d.
            return StrUtil.isNotBlank(sample) && sample.matches("[\\d_]+") && sample.length() >= 4;
        } catch (Exception e) {
            // Covers unsupported strftime directives, bad patterns, and fields that LocalDateTime
            // cannot supply, such as a zone.
            return false;
        }
    }

    /**
     * 重命名分段文件并返回替换后的 segmentNamePattern。
     * <p>
     * 若格式合法且目录下存在匹配分段文件：
     * <ol>
     *   <li>使用原始 segmentNamePattern 匹配分段文件，提取 {@code (\\d+)} 分段号</li>
     *   <li>获取文件创建时间，格式化为 timeLabel</li>
     *   <li>新文件名 = 将 originalName 中的 _分段号 后缀替换为 _timeLabel（无此后缀时替换分段号）</li>
     *   <li>若 newName 已被占用，追加分段号重新生成</li>
     *   <li>rename 文件</li>
     * </ol>
     * 返回将 segmentNamePattern 中的 {@code (\\d+)} 替换为时间正则后的模式。
     * </p>
     *
     * @param dir                分段文件所在目录
     * @param segmentNamePattern 分段文件名模式，其第一个分组为分段号
     * @param format             自定义格式（strftime 或 java pattern）
     * @return 格式合法时返回更新后的分段名模式（单个文件 rename 失败不影响返回值）；
     *         目录无效、模式为空或格式非法时返回原 segmentNamePattern
     */
    public static String renameSegmentFiles(File dir, String segmentNamePattern, String format) {
        if (dir == null || !dir.isDirectory() || StrUtil.isBlank(segmentNamePattern)) {
            return segmentNamePattern;
        }
        if (!isValidSegmentExtFormat(format)) {
            log.warn("invalid custom segment ext format: {}", format);
            return segmentNamePattern;
        }
        String javaPattern = toJavaPattern(format);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(javaPattern);

        // 格式化后的时间将用于正则匹配，提前转为 java 正则，供后续替换 segmentNamePattern
        String timeRegex = javaPatternToRegex(javaPattern);
        // 同名冲突时文件名会追加 _分段号，模式也要允许它
        String updatedPattern = segmentNamePattern.replace("(\\d+)", "(" + timeRegex + "(?:_\\d+)?)");

        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error; the updated pattern is still returned.
        if (files == null || files.length == 0) {
            return updatedPattern;
        }

        List<File> toRename = new ArrayList<>();
        for (File file : files) {
            // A full-name match whose first group is all digits is required, so the numeric sort
            // below can parse every candidate.
            if (file.isFile() && ReUtil.isMatch(segmentNamePattern, file.getName())) {
                String segNum = ReUtil.getGroup1(segmentNamePattern, file.getName());
                if (segNum != null && segNum.matches("\\d+")) {
                    toRename.add(file);
                }
            }
        }
        // Numeric order, so seg_2 comes before seg_10; the earlier segment claims the plain time
        // name, and a later one with the same timestamp gets the suffix.
        toRename.sort(Comparator.comparingInt(f -> Integer.parseInt(
                ReUtil.getGroup1(segmentNamePattern, f.getName()))));

        // Names assigned in this pass, which catches clashes even when an earlier rename failed or
        // was skipped and so left no file on disk.
        Set<String> usedNames = new HashSet<>();
        for (File file : toRename) {
            String segNum = ReUtil.getGroup1(segmentNamePattern, file.getName());
            // Second-level labels from nearby files can be identical, which is why the clash check
            // below exists.
            LocalDateTime createTime = getFileCreateTime(file);
            String timeLabel = createTime.format(formatter);

            String newName = buildNewFileName(file.getName(), segNum, timeLabel);

            // 同名冲突处理：追加分段号重新命名，如 seg_20250527_143022_2.ts
            if (usedNames.contains(newName) || new File(dir, newName).exists()) {
                // The suffixed name is not checked again, e.g. seg_3.ts with label 20250527_143022
                // -> seg_20250527_143022_3.ts.
                newName = buildNewFileName(file.getName(), segNum, timeLabel + "_" + segNum);
            }
            usedNames.add(newName);

            // Happens when segNum does not occur in the name after all, so the replace returns it
            // unchanged.
            if (file.getName().equals(newName)) {
                continue;
            }
            File dest = new File(dir, newName);
            // renameTo reports failure only by returning false; the file is logged and skipped,
            // and the returned pattern stays the same.
            if (!file.renameTo(dest)) {
                log.warn("rename segment file fail: {} -> {}", file.getAbsolutePath(), dest.getAbsolutePath());
                continue;
            }
            log.info("rename segment file: {} -> {}", file.getName(), newName);
        }
        return updatedPattern;
    }

    /**
     * 统一转为 java.time.format.DateTimeFormatter 模式。
     * <p>
     * 若输入含 {@code %} 则视为 strftime 风格并转换；
     * 否则视为已是 java.time pattern。无论哪种风格都会真实 parse 一次以校验。
     * </p>
     *
     * @param format 输入格式
     * @return 归一化后的 java.time pattern
     * @throws IllegalArgumentException 当格式非法（无法被 java.time 解析）
     */
    static String toJavaPattern(String format) {
        // Any '%' marks strftime style, so mixed inputs are converted as well.
        if (format.contains("%")) {
            return strftimeToJavaPattern(format);
        }
        // 仅校验是否能构造为 java.time pattern
        DateTimeFormatter.ofPattern(format);
        return format;
    }

    /**
     * 将 strftime 风格格式转为 java.time.format.DateTimeFormatter 模式。
     *
     * @param strftime strftime 风格格式
     * @return java.time pattern
     * @throws IllegalArgumentException strftime 指令不在支持列表 / 转换后仍含 % / pattern 非法
     */
    static String strftimeToJavaPattern(String strftime) {
        String pattern = strftime;
        // Plain replacement in table order; the directives are case-distinct and do not overlap,
        // e.g. "%d_%H" -> "dd_HH".
        for (String[] pair : STRFTIME_TO_JAVA) {
            pattern = pattern.replace(pair[0], pair[1]);
        }
        // A leftover '%' means a directive outside the table, e.g. "%j", or a literal "%%".
        if (pattern.contains("%")) {
            throw new IllegalArgumentException("unsupported strftime directive in: " + strftime);
        }
        // 校验转换后是否为合法 java pattern
        DateTimeFormatter.ofPattern(pattern);
        return pattern;
    }

    /**
     * 将 java.time.format.DateTimeFormatter 模式映射为匹配格式化结果的 java 正则。
     * <p>
     * 处理引号字面量（'_'），模式字母（yMdHms 以及 S、h、D 等，校验已保证它们只输出数字）按重复次数
     * N 生成 {@code \d{N,}}，其余字符按字面量转义。字段至少输出 N 位：单字母、y/yyy、DD 等位宽可变。
     * </p>
     *
     * @param javaPattern java.time pattern
     * @return 匹配其格式化结果的正则字符串
     */
    static String javaPatternToRegex(String javaPattern) {
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < javaPattern.length()) {
            char c = javaPattern.charAt(i);
            // Quoted text is copied with its regex metacharacters escaped; an unclosed quote is
            // rejected.
            if (c == '\'') {
                // 引号字面量直接保留（转义特殊字符）
                int end = javaPattern.indexOf('\'', i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed quote in pattern: " + javaPattern);
                }
                String literal = javaPattern.substring(i + 1, end);
                regex.append(quoteRegexLiteral(literal));
                i = end + 1;
                continue;
            }
            // Each run of one letter becomes \d{N,}, e.g. "yyyy" -> \d{4,}. It is open-ended
            // because a field can print more digits than letters.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                int start = i;
                while (i < javaPattern.length() && javaPattern.charAt(i) == c) {
                    i++;
                }
                int len = i - start;
                regex.append("\\d{").append(len).append(",}");
                continue;
            }
            // Any other character is copied, with regex metacharacters escaped, e.g. '.' -> "\.",
            // while '_' stays as is.
            if (".+*?^$()[]{}|\\".indexOf(c) >= 0) {
                regex.append('\\');
            }
            regex.append(c);
            i++;
        }
        return regex.toString();
    }

    /**
     * 构造新文件名。
     * <ul>
     *   <li>文件名（不含扩展名）以 _分段号 结尾 → 将该分段号替换为 timeLabel，如 seg_0.ts → seg_20250527_143022.ts</li>
     *   <li>否则 → 将文件名中出现的分段号全部替换为 timeLabel</li>
     * </ul>
     *
     * @param originalName 原始文件名，如 {@code seg_0.ts}
     * @param segNum       分段号，如 {@code 0}
     * @param timeLabel    格式化后的创建时间，冲突时追加 _分段号
     * @return 新文件名，如 {@code seg_20250527_143022.ts}
     */
    private static String buildNewFileName(String originalName, String segNum, String timeLabel) {
        // Splits at the last dot, so the extension keeps its dot.
        int dotIdx = originalName.lastIndexOf('.');
        if (dotIdx < 0) {
            return originalName.replace(segNum, timeLabel);
        }
        String namePart = originalName.substring(0, dotIdx);
        String extPart = originalName.substring(dotIdx);
        // Fallback replaces every occurrence of segNum, e.g. "v1_part1.ts" with segNum "1" ->
        // "vX_partX.ts".
        if (!namePart.endsWith("_" + segNum)) {
            // 降级：直接替换分段号
            return originalName.replace(segNum, timeLabel);
        }
        // Cuts exactly the segNum digits after the '_', e.g. "seg_0.ts" -> "seg_" + label + ".ts".
        return namePart.substring(0, namePart.length() - segNum.length()) + timeLabel + extPart;
    }

    /**
     * 获取文件创建时间，读取失败时返回文件最后修改时间。
     *
     * @param file 文件
     * @return 文件时间转为LocalDateTime
     */
    private static LocalDateTime getFileCreateTime(File file) {
        try {
            // Only an IOException switches to the last-modified time.
            BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            return LocalDateTimeUtil.of(attrs.creationTime().toMillis());
        } catch (IOException e) {
            return LocalDateTimeUtil.of(file.lastModified());
        }
    }

    /**
     * 对引号字面量中的特殊正则字符转义。
     */
    private static String quoteRegexLiteral(String literal) {
        StringBuilder sb = new StringBuilder();
        for (char c : literal.toCharArray()) {
            // Escapes the same metacharacter set as javaPatternToRegex.
            if (".+*?^$()[]{}|\\".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
