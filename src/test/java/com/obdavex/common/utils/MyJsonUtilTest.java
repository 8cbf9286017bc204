/*
 * Checks MyJsonUtil's key and path lookups against one shared JSON text. That text holds a plain
 * string, a nested object with a null field, an array of objects, and a string that itself
 * contains JSON. The expected results show a depth-first walk in field order, with "[]" marking a
 * step into an array, and they show that the text under "s" is searched as JSON too.
 */
package com.obdavex.common.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MyJsonUtilTest {
    static final String JSON = "{\"a\":\"x\",\"b\":{\"id\":1,\"n\":null},\"list\":[{\"id\":2,\"name\":\"n2\"},{\"id\":3}],\"s\":\"{\\\"id\\\":4}\"}";

    @Test
    void pathByKey() {
        // fault: the plain string under "a" counted as found, giving [a]
        assertEquals("[b, id]", MyJsonUtil.getPathByKey("id", "{\"a\":\"x\",\"b\":{\"id\":1}}"));
        assertEquals("[list, [], id]", MyJsonUtil.getPathByKey("id", "{\"a\":\"x\",\"list\":[{\"id\":2}]}"));
        assertNull(MyJsonUtil.getPathByKey("zz", JSON));
        // The array path appears twice, once per element, so matches are not deduplicated; the
        // last entry comes from the JSON inside the string "s".
        assertEquals(List.of("[b, id]", "[list, [], id]", "[list, [], id]", "[s, id]"), MyJsonUtil.getAllPathByKey("id", JSON));
    }

    @Test
    void objectsByKeyAndPath() {
        assertEquals(List.of(1, 2, 3, 4), MyJsonUtil.getAllObjectByKey("id", JSON));
        assertNull(MyJsonUtil.getAllObjectByKey("zz", JSON));
        // "->" separates the keys of a path, and a step through the array collects the value from
        // every element.
        assertEquals(List.of(2, 3), MyJsonUtil.getAllObjectByPathKey("list->id", JSON));
        assertEquals("n2", MyJsonUtil.getOneObjectByKey("name", JSON));
        assertEquals(1, (Integer) MyJsonUtil.getOneObjectByPathKey("b->id", JSON));
        // A JSON null value comes back as Java null.
        assertNull(MyJsonUtil.getOneObjectByPathKey("b->n", JSON));
        assertEquals(2L, MyJsonUtil.getOneLongByPathKey("list->id", JSON));
        // A first key that is missing falls through to the next key in the list.
        assertEquals(2, ((JSONArray) MyJsonUtil.getOneObjectByPathKeys(List.of("zz", "list"), JSON)).size());
        assertEquals("x", MyJsonUtil.getStrByKeys(List.of("zz", "a"), JSONUtil.parseObj(JSON)));
        assertEquals(List.of("n2"), MyJsonUtil.getMatchTextList(JSON, "^n\\d"));
        assertEquals("{\"a\":1}", MyJsonUtil.extractJson("var x = {\"a\":1};"));
    }

    @Test
    void oneObjectByKeyIgnoreException() {
        // fault: isAssignableFrom was the wrong way round, so Number.class gave null
        assertEquals(1, (Integer) MyJsonUtil.getOneObjectByKeyIgnoreException("id", "{\"id\":1}", Number.class));
        // An int asked for as String gives null rather than a conversion; a missing key and text
        // that is not JSON also give null rather than an exception.
        assertNull(MyJsonUtil.getOneObjectByKeyIgnoreException("id", "{\"id\":1}", String.class));
        assertNull(MyJsonUtil.getOneObjectByKeyIgnoreException("zz", "{\"id\":1}", Object.class));
        assertNull(MyJsonUtil.getOneObjectByKeyIgnoreException("id", "not json", Object.class));
    }
}
