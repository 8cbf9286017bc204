/*
 * Static helpers that pull URLs out of text, split them into host, base path, query and file name,
 * rebuild them with ".." segments resolved and Chinese characters encoded, guess a media container
 * or extension, and turn escaped, Base64, percent-encoded or relative links into absolute ones. No
 * instance state is kept, and the shared fields are precompiled patterns. transToSrcUrl relies on
 * getHostUrl and getBaseUrl to resolve relative links. The three URL rebuilders share
 * processRelativePath for the path. parseRequestContent turns a text request description into a
 * RequestParam.
 */
package com.obdavex.common.utils;

import cn.hutool.core.codec.Base64Decoder;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.json.JSONObject;

import com.obdavex.common.net.NetService;
import com.obdavex.common.net.RequestParam;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 所谓资源url，就是可被直接下载或者播放的link
 */
public class MyUrlUtil {

    private static final Logger log = LoggerFactory.getLogger(MyUrlUtil.class);

    static Pattern baseUrlPattern = Pattern.compile("https?:\\/\\/[^\\?#&]+\\/");

    public static Pattern urlExtractPattern = Pattern.compile("(https?:\\/\\/[^ \"']*[\\w\\.\\/%\\-])");

    public static String extractUrl(String srcStr) {
        return ReUtil.getGroup1(urlExtractPattern, srcStr);
    }

    /**
     * 检查给定的字符串是否是一个合法的资源url
     *
     * @param src url
     * @return true：是 false: 否
     */
    public static boolean checkIfValidResourceUrl(String src) {
        try {
            URL url = new URL(src);
            String host = url.getHost();
            String[] hostLabels = host.split("\\.");
            if (hostLabels.length < 2) {
                return false;
            }
            if (StrUtil.isBlank(url.getPath()) && StrUtil.isBlank(url.getQuery())) {
                return false;
            }
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * 获取url的基础路径，即截止到最后一个"/"（不含query部分）
     *
     * @param url 正常url/视频url
     * @return 基础路径，匹配不到时返回null
     */
    public static String getBaseUrl(String url) {
        return ReUtil.getGroup0(baseUrlPattern, url);
    }

    public static String getHostUrl(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }

        String hostUrl = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() > 0) {
            hostUrl += ":" + uri.getPort();
        }
        return hostUrl;
    }

    public static String getSingleHostFromUrl(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        return uri.getHost();
    }

    public static String getUrlQueryParam(String url) {
        // Without "?" the whole input is returned, so parseUrlQueryParam also accepts a bare query
        // string such as "a=1&b=2".
        if (url.contains("?")) {
            return url.substring(url.indexOf("?") + 1);
        } else {
            // 没有query参数
            return url;
        }
    }

    /**
     * 解析url中的query参数
     *
     * @param url 正常url/视频url
     * @return 参数名到参数值的映射，只保留形如 key=value 的参数
     */
    public static Map<String, String> parseUrlQueryParam(String url) {
        Map<String, String> queryParamMap = new HashMap<>();
        String queryParam = getUrlQueryParam(url);
        if (StrUtil.isEmpty(queryParam)) {
            return queryParamMap;
        }
        String[] queryItems = queryParam.split("&");
        for (String queryItem : queryItems) {
            // Items like "k" or "k=" split into one part and "a=b=c" into three, so they are
            // skipped. Values are not URL-decoded, and a repeated key keeps its last value.
            String[] kv = queryItem.split("=");
            if (kv.length == 2) {
                queryParamMap.put(StrUtil.trim(kv[0]), StrUtil.trim(kv[1]));
            }
        }
        return queryParamMap;
    }

    /**
     * 域名连通性检查
     *
     * @param path 域名地址
     * @return true：连通 false：url不合法
     */
    public static boolean checkReachable(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            // URL检查没通过，算不通
            return false;
        }
        String domain = url.getHost();
        // getDefaultPort gives 80 for http and 443 for https, and an explicit port in the URL
        // overrides it.
        int port = url.getDefaultPort();
        if (url.getPort() != -1) {
            port = url.getPort();
        }
        return checkReachable(domain, port);
    }

    /**
     * @param host 域名
     * @param port 端口
     * @return 始终为true，连接失败时只记录日志
     */
    public static boolean checkReachable(String host, int port) {
        // 统一认为可联通
        Socket socket = new Socket();
        try {
            // Waits at most 3000 ms. The socket is closed in finally whether or not the connect
            // worked.
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (Exception e) {
            log.warn("连通性检查失败:" + e.getMessage());
            return true;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 处理url中包含相对路径的情况，比如：http://www.baidu.com/a/b/../c
     *
     * @param url url
     * @return 处理过的url
     */
    public static String processUrlRelativePath(String url) {
        String srcUrl = url;
        // Only URLs containing "../" or Chinese characters are rebuilt, and all others are
        // returned untouched.
        if (!url.contains("../") && !isContainsChinese(url)) {
            return url;
        }
        try {
            URI uri = new URI(url);

            String path = processRelativePath(uri.getRawPath());
            url = uri.getScheme() + "://" + uri.getHost();
            if (uri.getPort() != -1) {
                if ((uri.getScheme().equals("http") && uri.getPort() != 80) ||
                    (uri.getScheme().equals("https") && uri.getPort() != 443)) {
                    url += ":" + uri.getPort();
                }
            }
            url += "/" + path;

            // getQuery returns the decoded query, and it is appended in that form.
            if (StrUtil.isNotBlank(uri.getQuery()) && !uri.getQuery().equals("null")) {
                url += "?" + uri.getQuery();
            }
        } catch (Exception e) {
            // Any failure returns the input unchanged, including a ".." with nothing left to
            // remove in processRelativePath.
            return srcUrl;
        }
        return url;
    }

    public static boolean isContainsChinese(String str) {
        if (str == null) {
            return false;
        }
        // Covers the range U+4E00 to U+9FA5, and the pattern is compiled on every call.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Segments are pushed on a stack: "." and empty ones are skipped, ".." pops the last one, and
     * segments with Chinese characters are percent-encoded by URLUtil.encodeAll. The result has no
     * leading slash, since callers add one, and keeps a trailing slash, so "/a//b/./../c/" gives
     * "a/c/".
     */
    public static String processRelativePath(String path) {
        String[] pathArr = path.split("/");
        LinkedList<String> linkedList = new LinkedList<>();
        for (String p : pathArr) {
            if (p.equals(".") || StrUtil.isBlank(p)) {
                // 跳过当前目录和空段
            } else if (p.equals("..")) {
                // A ".." with an empty stack throws NoSuchElementException.
                linkedList.removeLast();
            } else {
                if (isContainsChinese(p)) {
                    p = URLUtil.encodeAll(p);
                }
                linkedList.addLast(p);
            }
        }
        StringJoiner stringJoiner = new StringJoiner("/");
        linkedList.forEach(stringJoiner::add);
        String rsp = stringJoiner.toString();
        if (path.endsWith("/")) {
            rsp += "/";
        }
        return rsp;
    }


    /**
     * Unlike processUrlRelativePath there is no fast path, and an empty query still adds "?"
     * because only null is checked. The decoded query is re-encoded by URLUtil.encodeQuery. Only
     * URISyntaxException is caught, so other exceptions from processRelativePath reach the caller.
     */
    public static String encodeUrlQuery(String url) {
        try {
            URI uri = new URI(url);

            String path = processRelativePath(uri.getRawPath());
            url = uri.getScheme() + "://" + uri.getHost();
            if (uri.getPort() != -1) {
                if ((uri.getScheme().equals("http") && uri.getPort() != 80) ||
                    (uri.getScheme().equals("https") && uri.getPort() != 443)) {
                    url += ":" + uri.getPort();
                }
            }
            url += "/" + path;

            if (uri.getQuery() != null) {
                url += "?" + URLUtil.encodeQuery(uri.getQuery());
            }
        } catch (URISyntaxException e) {
            return url;
        }
        return url;
    }

    /**
     * Runs the same steps as encodeUrlQuery, including encoding the query with
     * URLUtil.encodeQuery.
     */
    public static String encodeUrlPath(String url) {
        try {
            URI uri = new URI(url);

            String path = processRelativePath(uri.getRawPath());
            url = uri.getScheme() + "://" + uri.getHost();
            if (uri.getPort() != -1) {
                if ((uri.getScheme().equals("http") && uri.getPort() != 80) ||
                    (uri.getScheme().equals("https") && uri.getPort() != 443)) {
                    url += ":" + uri.getPort();
                }
            }
            url += "/" + path;

            if (uri.getQuery() != null) {
                url += "?" + URLUtil.encodeQuery(uri.getQuery());
            }
        } catch (URISyntaxException e) {
            return url;
        }
        return url;

    }

    /**
     * \w+ covers digits, so "v.m3u8?x" yields "m3u8", and the char before the dot must not be
     * whitespace.
     */
    static Pattern containerPattern = Pattern.compile("\\S\\.(\\w+)\\?");
    static Pattern containerPattern2 = Pattern.compile("\\S\\.(\\w+)$");

    public static String _getContainer(String url) {
        // The "?"-anchored form is tried first. Without "?", the ".word" at the end of the string
        // is taken.
        if (ReUtil.contains(containerPattern, url)) {
            return ReUtil.getGroup1(containerPattern, url);
        }

        if (ReUtil.contains(containerPattern2, url)) {
            return ReUtil.getGroup1(containerPattern2, url);
        }
        return "mp4";
    }

    public static String getContainer(String url) {
        String container = _getContainer(url);
        // isMatch needs the whole string to match and is case-sensitive, so "MP4", "m3u8" or "com"
        // all become "mp4".
        if (ReUtil.isMatch("(mp4)|(mp3)|(flv)|(mov)|(f4v)|(webp)", container)) {
            return container;
        } else {
            return "mp4";
        }
    }

    static Pattern urlFilePattern = Pattern.compile("https?:\\/\\/\\S+\\/(\\S+)\\?");
    static Pattern urlFilePattern2 = Pattern.compile("https?:\\/\\/\\S+\\/(\\S+)");
    static Pattern urlFilePattern3 = Pattern.compile("\\S+\\/(\\S+)");

    public static String parseFileNameFromUrl(String url) {
        return MyStrUtil.extractDataByPatternList(Arrays.asList(
            urlFilePattern,
            urlFilePattern2,
            urlFilePattern3
        ), url);
    }

    public static RequestParam parseRequestContent(String requestContent) {
        if (StrUtil.isBlank(requestContent)) {
            return null;
        }
        requestContent = StrUtil.trim(requestContent);
        int firstLineEnd = requestContent.indexOf("\n");
        int bodyIndex = requestContent.indexOf("_body:");
        if (bodyIndex < 0) {
            bodyIndex = requestContent.length();
        }

        String methodAndUrl;
        String headers = null;
        String body = null;
        if (firstLineEnd > 0) {
            methodAndUrl = requestContent.substring(0, firstLineEnd);
            headers = requestContent.substring(firstLineEnd + 1, bodyIndex);
        } else {
            methodAndUrl = requestContent;
        }
        // bodyIndex equals the length only when no marker was found, and body then stays null.
        if (bodyIndex != requestContent.length()) {
            body = requestContent.substring(bodyIndex + ("_body:").length());
        }


        methodAndUrl = StrUtil.trim(methodAndUrl);
        String method = methodAndUrl.substring(0, methodAndUrl.indexOf(" "));
        String url = methodAndUrl.substring(methodAndUrl.indexOf(" "));

        return RequestParam.newInstance(StrUtil.trim(url))
            .setRequestMethod(StrUtil.trim(method).toUpperCase())
            .setHeaders(HttpHeaderUtil.parseHeader(headers))
            .setBody(StrUtil.trim(body))
            ;
    }

    /**
     * The patterns are tried in list order and the first non-blank group wins, with the
     * percent-encoded form ending at "&" going first. Groups are neither decoded nor unquoted, so
     * 'attachment; filename="a.mp4"' gives '"a.mp4"' with its quotes.
     */
    static Pattern fileNamePattern = Pattern.compile("filename%3D(.*?)&"); // 匹配 filename%3D 开头，&结尾的字符串
    static Pattern fileNamePattern2 = Pattern.compile("filename=(.*)"); // 匹配 filename= 开头，到结尾的字符串
    static Pattern fileNamePattern3 = Pattern.compile("filename%3D(.*)"); // 匹配 filename%3D 开头，到结尾的字符串
    static Pattern fileNamePattern4 = Pattern.compile("filename=(.*)"); // 匹配 filename= 开头，到结尾的字符串
    static List<Pattern> fileNamePatternList = Arrays.asList(fileNamePattern, fileNamePattern2, fileNamePattern3, fileNamePattern4);

    public static String extractFileNameFromUrl(String url) {
        for (Pattern pattern : fileNamePatternList) {
            String fileName = ReUtil.getGroup1(pattern, url);
            if (StrUtil.isNotBlank(fileName)) {
                return fileName;
            }
        }
        return null;
    }

    public static String extractFileNameFromHeaders(Map<String, List<String>> responseHeaders) {
        if (responseHeaders == null) {
            return null;
        }
        // Only the first header value is used. The key is matched without regard to case.
        List<String> dispositionList = NetService.getHeader(responseHeaders, "Content-Disposition");
        if (CollUtil.isNotEmpty(dispositionList)) {
            String name = dispositionList.get(0);
            return extractFileNameFromUrl(name);
        }
        return null;
    }

    public static String extractExtOrDefault(String url, String defaultValue) {
        // mp3?CUSTOM_HEADER=referer$http://www.duowan.com/a/1234
        // example.mp3?sad#ss
        String ext;
        // The pattern is compiled on each call. The fallback takes everything after the last dot,
        // fragment included, so "x.mp3#t" gives "mp3#t", and a dot found only at index 0 does not
        // count.
        ext = ReUtil.getGroup1(Pattern.compile("\\.(\\w+)\\?"), url);
        if (ext != null) {
            return ext;
        }
        if (url.lastIndexOf(".") > 0) {
            return url.substring(url.lastIndexOf(".") + 1);
        }
        return defaultValue;
    }

    /**
     * 给定一个可能不规范的url，转换成可直接使用的下载链接
     *
     * @param srcUrl 对于相对路径的src，需要基于原始srcurl拼接
     * @param url    原始路径
     * @return 转换后的下载链接
     */
    public static String transToSrcUrl(String srcUrl, String url) {
        String preUrl;
        do {
            preUrl = url;
            url = url.replace("\\/", "/");
        } while (!url.equals(preUrl));
        url = MyStrUtil.replaceSpecialStr(url);
        if (url.endsWith("\\")) {
            url = url.substring(0, url.length() - 1);
        }

        //url本身就是跳转的链接 无需处理
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }

        //尝试 Base64 解码
        try{
            // A decode that does not produce an "http" prefix is ignored, and the next step is
            // tried.
            String decodeBase64Url = Base64Decoder.decodeStr(url);
            if(decodeBase64Url.startsWith("http")){
                return decodeBase64Url;
            }
        }catch (Exception e){
            log.warn("{}: message:{}",url,e.getMessage());
        }

        //尝试URL解码
        String decodeUrl = URLUtil.decode(url);
        if(decodeUrl.startsWith("http")){
            return decodeUrl;
        }


        //相对路径 如 /cjvideo/20180504/prev_000.jpg /xxxx/a.com/cjvideo/*/prev_000.jpg
        if (srcUrl != null && url.startsWith("/") && !url.startsWith("//")) {
            String baseUrl = getHostUrl(srcUrl);
            url = baseUrl + url;
        }
        //处理无协议的url
        if (url.startsWith("//")) {
            url = DownloadUtil.addProtocol(url);
        }
        //处理 ./cjvideo/20180504/prev_000.jpg
        if (!url.startsWith("http") && srcUrl != null) {
            String baseUrl = getBaseUrl(srcUrl);
            url = baseUrl + url;
        }
        return url;
    }

    public static String transToSrcUrl(String url) {
        return transToSrcUrl(null, url);
    }

    public static String jsonToQueryParam(JSONObject src) {
        StringJoiner stringJoiner = new StringJoiner("&");
        for (String key : src.keySet()) {
            // Keys and values are joined without URL-encoding, and an empty object gives an empty
            // string.
            stringJoiner.add(key + "=" + src.get(key));
        }
        return stringJoiner.toString();
    }

    public static JSONObject queryToJson(String query) {
        String[] items = query.split("&");
        JSONObject json = new JSONObject();
        for (String item : items) {
            String[] kv = item.split("=");
            // Every item needs a non-empty value after "=", otherwise kv[1] throws. "a=b=c" stores
            // a as "b".
            json.set(kv[0], kv[1]);
        }
        return json;
    }


    /**
     * 提取URL路径中的文件后缀名
     *
     * @param urlString 要提取后缀名的URL字符串
     * @return 文件后缀名，如果不存在或提取失败则返回null
     */
    public static String getFileExtensionFromUrl(String urlString) {
        // 如果URL为空，直接返回null
        if (urlString == null || urlString.isEmpty()) {
            return null;
        }

        // 如果URL不以http开头，尝试解析为有效URL
        if (!urlString.startsWith("http")) {
            // Without a srcUrl a relative input stays relative, so new URL throws and null is
            // returned.
            urlString = MyUrlUtil.transToSrcUrl(urlString);
        }

        try {
            // 创建URL对象
            URL url = new URL(urlString);
            // 获取URL路径部分并提取文件名
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);

            // 查找最后一个点的位置
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                // 返回点后面的部分作为后缀名，并转换为小写
                return fileName.substring(dotIndex + 1).toLowerCase();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 如果没有找到后缀名或出现异常，返回null
        return null;
    }

}
