/*
 * Wraps a single default Gson and JsonParser so that converting to and from JSON never throws.
 * Blank or invalid input gives null, exceptions are printed, and null objects serialize to "".
 * These instances do not use the lenient configuration from GsonUtils.
 */
package com.cynefen.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson = new Gson();

    private static JsonParser parser = new JsonParser();

    public static String toJson(Object src) {
        String str = "";

        if (src != null)
            str = gson.toJson(src);

        return str;
    }


    /**
     * Blank or whitespace-only input returns null without parsing. Callers cast the result to
     * classOfT.
     */
    public static Object fromJson(String json, Class<?> classOfT) {
        Object result = null;
        try {
            if (json != null && !"".equals(json.trim())) {
                result = gson.fromJson(json, classOfT);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return result;
    }


    /**
     * A JsonNull input returns null, just as a null reference does.
     */
    public static Object fromJsonElement(JsonElement json, Class<?> classOfT) {
        Object result = null;
        try {
            if (json != null && !json.isJsonNull()) {
                result = gson.fromJson(json, classOfT);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return result;
    }


    public static Object fromJsonType(String json, Type typeOfT) {
        Object result = null;
        try {
            if (json != null && !"".equals(json.trim())) {
                result = gson.fromJson(json, typeOfT);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return result;
    }


    /**
     * Valid JSON that is not an object, such as "[1]", makes getAsJsonObject throw, so null is
     * returned there too.
     */
    public static JsonObject parseJsonObject(String jsonObjStr) {
        JsonObject jsonObj = null;
        try {
            JsonElement jsonElement = parser.parse(jsonObjStr);
            jsonObj = jsonElement.getAsJsonObject();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return jsonObj;
    }


    public static JsonArray parseJsonArray(String jsonArrStr) {
        JsonArray jsonArr = null;
        try {
            JsonElement jsonElement = parser.parse(jsonArrStr);
            jsonArr = jsonElement.getAsJsonArray();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return jsonArr;
    }
}
