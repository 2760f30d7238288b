/*
 * Parses a fixed comma-separated id string into a static list once at class load, then answers
 * membership and first-entry lookups; getDefaultId returns a separate constant.
 */
package com.sytavik.welretra.config;

import java.util.ArrayList;
import java.util.List;

public class IdRegistry {

    private static final List<Long> ids = new ArrayList<>();

    static {
        String el = "20085,22306";
        String parts[] = el.split(",");
        for(int i = 0;i < parts.length;i++){
            ids.add(Long.parseLong(parts[i]));
        }
    }

    static public boolean isListed(long id) {
        return ids.contains(id);
    }

    static public long getFirst() {
        return ids.get(0);
    }

    static public long getDefaultId() {
        return 70010005;
    }

}
