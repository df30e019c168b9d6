/*
 * Reflective list helpers. getValue reads a public field by name, and the sort and filter build
 * new lists from it; the remaining methods wrap standard collection calls.
 */
package com.evsafen.ui.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * List helpers; fields are read by name through reflection.
 */
public class JieArrayListTools {

    /**
     * A copy of list sorted ascending (stable) by the named field; null values come first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ArrayList<T> orderByKeyList(String key, ArrayList<T> list) {
        ArrayList<T> result = new ArrayList<>(list);
        // List.sort is stable, so elements with equal keys keep their input order. The field must
        // hold mutually Comparable values, or the cast or compareTo throws.
        result.sort((a, b) -> {
            Comparable x = (Comparable) getValue(a, key);
            Comparable y = (Comparable) getValue(b, key);
            // Nulls sort first: (null, 3) gives -1, (3, null) gives 1, and two nulls give 0.
            return x == null || y == null ? (x == null ? (y == null ? 0 : -1) : 1) : x.compareTo(y);
        });
        return result;
    }

    /**
     * The elements whose named field, as text, equals value.
     */
    public static <T> ArrayList<T> getObjectArrayListByKey(String key, String value, ArrayList<T> list) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : list) {
            // String.valueOf turns a null field into "null", so the value "null" matches it.
            // Numbers are compared as text: an int 5 matches "5", but a double 5 needs "5.0".
            if (String.valueOf(getValue(item, key)).equals(value)) {
                result.add(item);
            }
        }
        return result;
    }

    private static Object getValue(Object item, String key) {
        try {
            // getField sees only public fields, inherited ones included; a missing field becomes
            // an IllegalArgumentException.
            return item.getClass().getField(key).get(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No public field " + key + " in " + item.getClass(), e);
        }
    }

    public static <T> ArrayList<T> arrayToList(T[] array) {
        // The result is a resizable ArrayList, unlike the fixed-size list that Arrays.asList
        // returns.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static String[] listToStringArray(ArrayList<String> list) {
        return list.toArray(new String[0]);
    }

    /**
     * The index of item (equals), or -1.
     */
    public static int getObjectIndex(Object item, ArrayList<?> list) {
        return list.indexOf(item);
    }

    public static void reverse(ArrayList<?> list) {
        Collections.reverse(list);
    }

    public static void swap(ArrayList<?> list, int a, int b) {
        Collections.swap(list, a, b);
    }
}
