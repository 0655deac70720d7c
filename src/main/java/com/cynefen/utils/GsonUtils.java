/*
 * Builds two cached Gson instances: a strict one, and a lenient one whose deserializers substitute
 * defaults instead of failing on malformed values. Each is created on first request and reused,
 * and both skip final, transient and static fields. configureBuilder attaches the lenient parser
 * mode and the deserializers held in the static fields below. Those fields are initialized with
 * the class, so they exist before any method can run. getSuperclassTypeArgument recovers a generic
 * type argument from a subclass for use as a Gson Type.
 */
package com.cynefen.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class GsonUtils {

    private static Gson gson = null;
    private static Gson lenientGson = null;


    /**
     * Excluding these modifiers replaces Gson's default exclusion of transient and static fields,
     * so final fields are skipped too.
     */
    public static Gson getGson() {
        if (gson != null)
            return gson;

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gson = builder.create();
        return gson;
    }


    public static Gson getLenientGson() {
        if (lenientGson != null)
            return lenientGson;

        GsonBuilder builder = new GsonBuilder();
        builder = configureBuilder(builder);

        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        lenientGson = builder.create();
        return lenientGson;
    }

    /**
     * A null builder gets a fresh one. The number adapters are registered for the primitive
     * classes, so they apply to int, long, float and double fields. The List adapter is registered
     * for the type hierarchy, so it covers every List subtype.
     */
    public static GsonBuilder configureBuilder(GsonBuilder builder) {
        GsonBuilder gsonBuilder = builder ;
        if (gsonBuilder == null) {
            gsonBuilder = new GsonBuilder() ;
        }

        gsonBuilder = gsonBuilder.setLenient()
                .registerTypeAdapter(int.class, integerDeserializer)
                .registerTypeAdapter(long.class, longDeserializer)
                .registerTypeAdapter(float.class, floatDeserializer)
                .registerTypeAdapter(double.class, doubleDeserializer)
                .registerTypeAdapter(String.class, stringDeserializer)
                .registerTypeHierarchyAdapter(List.class, listDeserializer);
        return gsonBuilder;
    }


    /**
     * JSON arrays and objects are kept as their JSON text, so {"a":1} read into a String gives
     * "{\"a\":1}". Any other failure gives "".
     */
    private static JsonDeserializer<String> stringDeserializer = new JsonDeserializer<String>() {
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String result;
            try {
                if (json.isJsonArray() || json.isJsonObject())
                    result = json.toString();
                else
                    result = json.getAsString();

            } catch (Exception e) {
                result = "";
            }
            return result;
        }
    };

    /**
     * getAsInt also parses numeric strings, so "12" yields 12, while "abc" or an object yields -1.
     * The long, float and double adapters below follow the same rule, each returning -1 of its
     * type.
     */
    private static JsonDeserializer<Integer> integerDeserializer = new JsonDeserializer<Integer>() {

        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int result;
            try {
                result = json.getAsInt();
            } catch (Exception ex) {
                result = -1;
            }
            return result;
        }

    };
    private static JsonDeserializer<Long> longDeserializer = new JsonDeserializer<Long>() {

        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            long result;
            try {
                result = json.getAsLong();
            } catch (Exception e) {
                result = -1;
            }
            return result;
        }

    };
    private static JsonDeserializer<Float> floatDeserializer = new JsonDeserializer<Float>() {

        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            float result;
            try {
                result = json.getAsFloat();
            } catch (Exception e) {
                result = -1f;
            }
            return result;
        }
    };
    private static JsonDeserializer<Double> doubleDeserializer = new JsonDeserializer<Double>() {

        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            double result;
            try {
                result = json.getAsDouble();
            } catch (Exception e) {
                result = -1d;
            }
            return result;
        }

    };

    /**
     * Each element goes back through context, so element types use the same lenient adapters.
     * Three cases yield an empty immutable list instead of a partial one: a non-array value, a raw
     * List type that is not a ParameterizedType, or a failure on any single element.
     */
    private static JsonDeserializer<List<?>> listDeserializer = new JsonDeserializer<List<?>>() {

        @Override
        public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            List<?> result;
            if (json.isJsonArray()) {
                try {
                    JsonArray array = json.getAsJsonArray();
                    ParameterizedType pt = (ParameterizedType) typeOfT;
                    Type type = pt.getActualTypeArguments()[0];
                    List temp = new ArrayList();
                    for (int i = 0; i < array.size(); i++)
                        temp.add(context.deserialize(array.get(i), type));

                    result = temp;
                } catch (Exception ex) {
                    result = Collections.emptyList();
                }
            } else {
                result = Collections.emptyList();
            }
            return result;
        }
    };

    /**
     * For class X extends Base<String> the result is String, and a subclass whose superclass has
     * no type arguments throws. Only the first type argument is returned, canonicalized so Gson
     * can compare it.
     */
    public static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
}
