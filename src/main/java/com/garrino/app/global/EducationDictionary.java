/*
 * Maps education-level codes 1 to 5 to their display labels; LinkedHashMap iteration returns them
 * in code order, so lists built from it stay sorted.
 */
package com.garrino.app.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 学历字典
 */
public class EducationDictionary {

    public static final Map<Integer, String> map = new LinkedHashMap<Integer, String>();

    static {
        map.put(1, "专升本");
        map.put(2, "专科");
        map.put(3, "本科");
        map.put(4, "硕士");
        map.put(5, "博士");
    }
}
