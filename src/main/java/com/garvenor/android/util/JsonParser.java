/*
 * Fills an object from a JSON object by reflection: setJson2Obj walks the JSON keys, findSetter
 * maps each key to a public one-argument method named set plus the key with its first letter in
 * upper case, and toValue flattens nested objects and arrays into string maps and lists before the
 * call. Setters are looked up afresh for every key.
 */
package com.garvenor.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Sets each member that the JSON object names through the object's one-argument setter
     * ("ecom_config" through setEcom_config). A JSON object is passed as HashMap<String, String>,
     * an array as ArrayList<String>, anything else as it is. Names without a setter are skipped.
     */
    public static void setJson2Obj(Object obj, String json) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException, InstantiationException,
            ClassNotFoundException, JSONException {
        JSONObject jsonObj = new JSONObject(json);
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Method setter = findSetter(obj.getClass(), key);
            if (setter != null) {
                // A setter whose parameter type cannot take the converted value makes invoke throw
                // IllegalArgumentException, which stops the loop with the earlier keys already
                // set.
                setter.invoke(obj, toValue(jsonObj.get(key)));
            }
        }
    }

    private static Method findSetter(Class<?> clazz, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // getMethods lists only public methods, inherited ones included, so a private or protected
        // setter is never found.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns each nested value into text, so {"a":1} becomes a map from "a"
                // to "1" and a deeper object is kept as its JSON text.
                map.put(key, object.optString(key));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return value;
    }
}
