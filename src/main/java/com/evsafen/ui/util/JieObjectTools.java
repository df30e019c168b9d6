/*
 * Shares one Gson instance for every conversion, so all stored records are written and read with
 * the same settings.
 */
package com.evsafen.ui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Maps objects to compact JSON and back, field names as keys (Gson, without HTML escaping, so
 * texts such as "=>" stay readable in the stored records).
 */
public class JieObjectTools {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Builds an object of cls from JSON whose keys are its field names.
     */
    public static <T> T JSONToObject(String json, Class<T> cls) {
        // Keys without a matching field are ignored, and missing keys leave fields at their
        // defaults. Malformed JSON throws JsonSyntaxException, a RuntimeException.
        return gson.fromJson(json, cls);
    }

    /**
     * Compact JSON ("key":"value", no spaces) of the object's fields; null fields are left out.
     */
    public static String objectToJSON(Object object) {
        return gson.toJson(object);
    }

    /**
     * An independent deep copy, made through JSON.
     */
    public static <T> T copy(T source, Class<T> cls) {
        // The copy holds only what Gson serialises, so transient and static fields are not carried
        // over.
        return gson.fromJson(gson.toJson(source), cls);
    }
}
