/*
 * Wraps org.json values so that lookups never throw. The text constructor uses array mode for text
 * starting with "[" and object mode otherwise, leaving the unused side empty. Child objects,
 * whether from arrays or nested keys, are wrapped through the private constructor. A chain such as
 * getObject("a").getString("b") therefore returns "" instead of failing when a level is absent.
 */
package com.evsafen.ui.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A lenient reader of a JSON object or array text. Missing keys read as "" or 0 and a JSON null
 * reads as "null"; text that does not parse gives an empty object.
 */
public class JieJSONObject {
    private JSONObject object = new JSONObject();
    private JSONArray array = new JSONArray();

    public JieJSONObject(String json) {
        // null and whitespace-only text both fall through to the empty object.
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else if (!text.isEmpty()) {
                object = new JSONObject(text);
            }
        } catch (JSONException e) {
            // A parse error leaves both fields at their empty initial values, so every getter
            // returns its default.
            JiePrint.print(e);
        }
    }

    private JieJSONObject(JSONObject object) {
        this.object = object;
    }

    /**
     * The objects of a top-level array.
     */
    public ArrayList<JieJSONObject> getJSONArrayList() {
        return toList(array);
    }

    /**
     * The objects of the array under key (empty when there is none).
     */
    public ArrayList<JieJSONObject> getJSONArrayList(String key) {
        return toList(object.optJSONArray(key));
    }

    private static ArrayList<JieJSONObject> toList(JSONArray jsonArray) {
        ArrayList<JieJSONObject> result = new ArrayList<>();
        // Elements that are not objects, such as numbers or strings, are skipped, so the list can
        // be shorter than the array.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                result.add(new JieJSONObject(item));
            }
        }
        return result;
    }

    public String getString(String key) {
        // has is true for a JSON null as well. opt then returns JSONObject.NULL, whose
        // String.valueOf is "null".
        return object.has(key) ? String.valueOf(object.opt(key)) : "";
    }

    public int getInt(String key) {
        // A missing key gives 0.
        return object.optInt(key);
    }

    public double getDouble(String key) {
        return object.optDouble(key, 0);
    }

    /**
     * The nested object under key (empty when there is none).
     */
    public JieJSONObject getObject(String key) {
        JSONObject nested = object.optJSONObject(key);
        return new JieJSONObject(nested == null ? new JSONObject() : nested);
    }
}
