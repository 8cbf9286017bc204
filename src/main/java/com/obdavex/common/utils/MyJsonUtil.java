/*
 * Searches Hutool JSON trees for values and paths by key name at any depth. The private
 * getPathByKey walks objects, arrays and string values that themselves hold JSON text, depth
 * first. In first-match mode it stops and leaves the path in the caller's list; otherwise it
 * records every matching path and value in per-thread lists that the public methods read and then
 * clear. "a->b" keys are resolved level by level through repeated key searches, and
 * getMatchTextList reuses the same walk to collect plain strings matching a regex.
 */
package com.obdavex.common.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONNull;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyJsonUtil {

    private final static Logger log = LoggerFactory.getLogger(MyJsonUtil.class);

    /**
     * Returns the first match's path as list text: {"data":{"list":[{"id":1}]}} with "id" gives
     * "[data, list, [], id]", where "[]" marks an array step. Returns null when the key is absent;
     * jsonStr must be a JSON object.
     */
    public static String getPathByKey(String key, String jsonStr) {
        JSONObject jsonObject = JSONUtil.parseObj(jsonStr);
        LinkedList<String> nodeList = new LinkedList<>();
        if (getPathByKey(nodeList, jsonObject, key, false, false)) {
            return nodeList.toString();
        }
        return null;
    }


    /**
     * Returns true only in first-match mode once the key is found; in all-paths mode it always
     * returns false and results go to allPaths and allJsonObjects.
     */
    private static boolean getPathByKey(LinkedList<String> nodeList, Object object, String key, boolean getAllPath, boolean saveJsonObject) {
        if (object == null) {
            return false;
        }
        if (object instanceof JSONObject jsonObject) {
            for (String jsonKey : jsonObject.keySet()) {
                // In all-paths mode a match is saved with a copy of the path and, when asked, its
                // value (blank strings skipped); the key is then popped but its value is still
                // searched, so nested occurrences of the same key are found too.
                if (jsonKey.equals(key)) {
                    nodeList.addLast(jsonKey);
                    if (!getAllPath) {
                        return true;
                    }
                    savePath(nodeList);
                    if (saveJsonObject) {
                        Object obj = jsonObject.getObj(jsonKey);
                        if (obj instanceof String) {
                            if (StrUtil.isNotBlank(obj.toString())) {
                                saveObject(obj);
                            }
                        } else {
                            saveObject(obj);
                        }
                    }
                    nodeList.removeLast();
                }
                nodeList.addLast(jsonKey);
                if (getPathByKey(nodeList, jsonObject.get(jsonKey), key, getAllPath, saveJsonObject)) {
                    if (!getAllPath) {
                        return true;
                    }
                }
                nodeList.removeLast();
            }
        } else if (object instanceof JSONArray jsonArray) {
            // One "[]" entry stands for the whole array, so item positions never appear in paths.
            nodeList.addLast("[]");
            for (Object item : jsonArray) {
                if (getPathByKey(nodeList, item, key, getAllPath, saveJsonObject)) {
                    if (!getAllPath) {
                        return true;
                    }
                }
            }
            nodeList.removeLast();
        } else if (object instanceof String) {
            //try parse string
            String strObj = StrUtil.trim((String) object);
            Object parsedJson = null;
            if (ReUtil.isMatch("\\[.*]", strObj)) {
                try {
                    parsedJson = JSONUtil.parseArray(strObj);
                } catch (Exception e) {
                    log.warn("遇到有问题的数据,{}", strObj);
                }
            } else if (ReUtil.isMatch("\\{.*}", strObj)) {
                try {
                    parsedJson = JSONUtil.parseObj(strObj);
                } catch (Exception e) {
                    log.warn("遇到有问题的数据,{}", strObj);
                }
            } else {
                // Plain strings are checked only when getMatchTextList has set a regex on this
                // thread; a match adds the whole string.
                Pattern matchRegex = matchRegexTL.get();
                if (matchRegex != null && ReUtil.contains(matchRegex, strObj)) {
                    List<String> allMatchTexts = allMatchTextList.get();
                    if (allMatchTexts != null) {
                        allMatchTexts.add(strObj);
                    }
                }
                return false;
            }
            return getPathByKey(nodeList, parsedJson, key, getAllPath, saveJsonObject);
        }
        return false;
    }

    /**
     * Per-thread stores filled during one walk and removed by the public method that started it,
     * so a later call on the same thread starts empty.
     */
    private static final ThreadLocal<List<List<String>>> allPaths = new ThreadLocal<>();
    private static final ThreadLocal<List<Object>> allJsonObjects = new ThreadLocal<>();

    private static final ThreadLocal<List<String>> allMatchTextList = new ThreadLocal<>();
    private static final ThreadLocal<Pattern> matchRegexTL = new ThreadLocal<>();

    private static final ThreadLocal<Queue<String>> keyQueueTL = new ThreadLocal<>();


    private static void savePath(List<String> paths) {
        if (CollUtil.isEmpty(paths)) {
            return;
        }
        List<List<String>> pathsList = allPaths.get();
        if (pathsList == null) {
            pathsList = new ArrayList<>();
            allPaths.set(pathsList);
        }
        // Copied because nodeList keeps changing as the walk backtracks.
        List<String> newPaths = new ArrayList<>(paths);
        pathsList.add(newPaths);
    }

    private static void saveObject(Object jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The list is created before the JSONNull check, so a walk that finds only JSON nulls
        // yields an empty list rather than null.
        List<Object> objectList = allJsonObjects.get();
        if (objectList == null) {
            objectList = new ArrayList<>();
            allJsonObjects.set(objectList);
        }
        if (jsonObject instanceof JSONNull) {
            return;
        }
        objectList.add(jsonObject);
    }

    /**
     * jsonStr goes through the string branch, so it must be trimmed JSON text; each path comes
     * back as text like "[a, [], b]", and no match gives an empty list.
     */
    public static List<String> getAllPathByKey(String key, String jsonStr) {
        LinkedList<String> nodeList = new LinkedList<>();
        getPathByKey(nodeList, jsonStr, key, true, false);
        List<List<String>> pathsList = allPaths.get();
        List<String> paths = new ArrayList<>();
        if (CollUtil.isNotEmpty(pathsList)) {
            pathsList.forEach(e -> paths.add(e.toString()));
        }
        allPaths.remove();
        return paths;
    }

    private static Queue<String> parseKeyQueue(String key) {
        String[] keys = key.split("->");
        return new LinkedList<>(Arrays.asList(keys));
    }

    private static String pollKey() {
        Queue<String> queue = keyQueueTL.get();
        return queue.poll();
    }


    /**
     * Returns every non-null value under key in walk order, or null when nothing was saved;
     * jsonStr may be JSON text or an already parsed object or array.
     */
    public static List<Object> getAllObjectByKey(String key, Object jsonStr) {
        LinkedList<String> nodeList = new LinkedList<>();
        getPathByKey(nodeList, jsonStr, key, true, true);
        List<Object> objectList = allJsonObjects.get();
        allPaths.remove();
        allJsonObjects.remove();
        return objectList;
    }


    /**
     * Resolves "a->b" breadth first: size counts the nodes of the current level, and at zero the
     * next key is applied to every node the previous key found. {"a":{"b":1}} goes [root] →
     * [{"b":1}] → [1]. Each key matches at any depth, and a level that finds nothing leaves an
     * empty result.
     */
    public static List<Object> getAllObjectByPathKey(String key, Object jsonStr) {
        Queue<String> keyQueue = parseKeyQueue(key);
        int size = 0;
        String curKey = null;
        Queue<Object> pathQueue = new LinkedList<>();
        pathQueue.add(jsonStr);
        while (!pathQueue.isEmpty()) {
            if (size == 0) {
                size = pathQueue.size();
                curKey = keyQueue.poll();
                if (curKey == null) {
                    break;
                }
            }
            Object json = pathQueue.poll();
            List<Object> objList = getAllObjectByKey(curKey, json);
            if (objList != null) {
                pathQueue.addAll(objList);
            }
            size--;
        }
        return new ArrayList<>(pathQueue);
    }

    /**
     * First value in walk order, cast unchecked, so a wrong target type fails at the caller's
     * assignment.
     */
    public static <T> T getOneObjectByKey(String key, Object jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        List<Object> objectList = getAllObjectByKey(key, jsonStr);
        if (CollUtil.isEmpty(objectList)) {
            return null;
        }
        return (T) objectList.get(0);
    }

    public static <T> T getOneObjectByPathKey(String key, Object jsonStr) {
        if (jsonStr == null) {
            return null;
        }
        List<Object> objectList = getAllObjectByPathKey(key, jsonStr);
        if (CollUtil.isEmpty(objectList)) {
            return null;
        }
        Object obj = objectList.get(0);
        // A JSON null reached by the path is reported as null.
        if (obj instanceof JSONNull) {
            return null;
        }
        return (T) objectList.get(0);
    }

    public static Long getOneLongByPathKey(String key, Object jsonStr) {
        Object rsp = getOneObjectByPathKey(key, jsonStr);
        if (rsp == null) {
            return null;
        }
        // Integer and Long come back as Long; anything else is parsed from its text, so "42" works
        // and non-numeric text throws NumberFormatException.
        if (rsp instanceof Integer integer) {
            return Long.parseLong(integer.toString());
        } else if (rsp instanceof Long) {
            return (Long) rsp;
        } else {
            return Long.parseLong(rsp.toString());
        }
    }

    public static <T> T getOneObjectByKeyIgnoreException(String key, String jsonStr, Class<?> clazz) {
        try {
            // With no match t is null and t.getClass() throws, which the catch turns into null,
            // just as a value not assignable to clazz gives null.
            T t = getOneObjectByKey(key, jsonStr);
            if (!clazz.isAssignableFrom(t.getClass())) {
                return null;
            }
            return t;
        } catch (Exception e) {
            return null;
        }
    }


    public static List<String> getMatchTextList(Object jsonStr, String regex) {
        allMatchTextList.set(new ArrayList<>());
        matchRegexTL.set(Pattern.compile(regex));
        // The empty key makes the walk cover the whole tree; its return value is ignored, and only
        // strings containing a regex match are kept.
        getOneObjectByKey("", jsonStr);
        List<String> rsp = allMatchTextList.get();
        allMatchTextList.remove();
        matchRegexTL.remove();
        return rsp;
    }


    public static <T> T getOneObjectByPathKeys(List<String> keys, Object jsonStr) {
        // Keys are tried in order; the first non-null value wins, except an empty JSONArray, which
        // moves on to the next key.
        for (String key : keys) {
            T value = getOneObjectByPathKey(key, jsonStr);
            if (value != null) {
                if (value instanceof JSONArray jsonArray) {
                    if (!jsonArray.isEmpty()) {
                        return value;
                    }
                } else {
                    return value;
                }
            }
        }
        return null;
    }


    public static String getStrByKeys(List<String> keys, JSONObject jsonObject) {
        for (String key : keys) {
            // Only direct keys of jsonObject are checked; the first non-blank string wins.
            String value = jsonObject.getStr(key);
            if (StrUtil.isNotBlank(value)) {
                return value;
            }
        }
        return null;
    }


    public static String extractJson(String src) {
        // Greedy across lines from the first "{" to the last "}", so "cb({"a":1});" gives {"a":1};
        // null when there is no such span.
        return ReUtil.getGroup0(Pattern.compile("\\{.*\\}", Pattern.DOTALL), src);
    }
}
