/*
 * Wraps the given array without copying, so later writes to an array the caller passed in show
 * through.
 */
package com.evsafen.ui.util;

/**
 * An indexed bag of values handed from one screen or callback to another. A missing slot reads
 * as null.
 */
public class JiePassObject {
    private final Object[] objects;

    public JiePassObject(Object... objects) {
        // Calling with a single null array gives an empty bag, while new JiePassObject((Object)
        // null) gives one null slot.
        this.objects = objects == null ? new Object[0] : objects;
    }

    public boolean contains(int index) {
        return index >= 0 && index < objects.length && objects[index] != null;
    }

    public Object getObject(int index) {
        return contains(index) ? objects[index] : null;
    }

    public int getInt(int index) {
        Object o = getObject(index);
        // A Number is truncated by intValue, so 3.7 gives 3. Any other value must be decimal text
        // such as " 42 ", otherwise parseInt throws NumberFormatException.
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    public String getString(int index) {
        Object o = getObject(index);
        return o == null ? null : o.toString();
    }

    public int size() {
        return objects.length;
    }
}
