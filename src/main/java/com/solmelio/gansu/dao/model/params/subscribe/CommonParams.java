/*
 * Fields go out in the order they were put, since the map is a LinkedHashMap. Putting a key again
 * replaces its value in place.
 */
package com.solmelio.gansu.dao.model.params.subscribe;

import java.util.LinkedHashMap;
import java.util.Map;

/** The request's fields, which the caller fills with put. */
public class CommonParams {
    private final Map<String, String> map = new LinkedHashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    public void put(String key, String value) {
        map.put(key, value);
    }
}
