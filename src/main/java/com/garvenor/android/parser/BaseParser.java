/*
 * Shared parsing scaffold: a subclass supplies _parse for one JSON object, and the public methods
 * wrap it for strings, arrays and keyed objects. Each parse failure is printed and turned into
 * null instead of being thrown.
 */
package com.garvenor.android.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseParser<T> {

    protected abstract T _parse(JSONObject obj) throws JSONException;

    public T parse(String str) {
        T t = null;
        // A null string or malformed JSON yields null.
        if (str != null) {
            try {
                JSONObject obj = new JSONObject(str);
                t = _parse(obj);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public T parse(JSONObject obj) {
        T t = null;
        if (obj != null) {
            try {
                t = _parse(obj);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * Entries that are not JSON objects come back null from optJSONObject and are dropped, so
     * [obj, 5, obj] gives a list of two.
     */
    public List<T> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }

        List<T> tList = new ArrayList<T>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject item = array.optJSONObject(i);
            T entity = parse(item);
            if (entity != null) {
                tList.add(entity);
            }
        }
        return tList;
    }

    /**
     * Keys the map by the object's property names. An object with no properties returns null
     * rather than an empty map, and properties whose values are not objects or fail to parse are
     * left out, so {"a":{...},"b":"x"} gives only key a.
     */
    public Map<String, T> parseList(JSONObject object) {
        if (object == null) {
            return null;
        }

        Map<String, T> tMap = new HashMap<String, T>();
        JSONArray itemNames = object.names();
        if (itemNames == null || itemNames.length() <= 0) {
            return null;
        }

        int size = itemNames.length();
        for (int i = 0; i < size; i++) {
            String itemName = itemNames.optString(i);
            JSONObject item = object.optJSONObject(itemName);
            T entity = parse(item);
            if (entity != null) {
                tMap.put(itemName, entity);
            }
        }
        return tMap;
    }

    /**
     * Returns null when the string is null or is not a JSON array.
     */
    public List<T> parseList(final String str) {
        List<T> tList = null;
        if (str != null) {
            try {
                JSONArray array = new JSONArray(str);
                tList = parseList(array);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tList;
    }

}
