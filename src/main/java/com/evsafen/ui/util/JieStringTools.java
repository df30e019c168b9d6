/*
 * Provides small text helpers built on indexOf, replace and the platform encoders. The substring
 * methods use the first occurrence of a marker and never throw when it is absent.
 */
package com.evsafen.ui.util;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Cutting text at markers, wrapping, removing parts, URL encoding and HTML to text.
 */
public class JieStringTools {

    /**
     * The text before the first marker ("A換乘X" at "換乘" → "A"); the whole text without it.
     */
    public static String substringTo(String s, String marker) {
        int index = s.indexOf(marker);
        // A marker at the very start gives "", so "換乘X" gives "".
        return index < 0 ? s : s.substring(0, index);
    }

    /**
     * The text from the first marker on, marker included ("A換乘X" → "換乘X"); "" without it.
     */
    public static String substringFrom(String s, String marker) {
        int index = s.indexOf(marker);
        return index < 0 ? "" : s.substring(index);
    }

    /**
     * The text after the first marker, marker excluded ("label：road" at "：" → "road"); "" without
     * it.
     */
    public static String substringAfterFrom(String s, String marker) {
        int index = s.indexOf(marker);
        // Skipping marker.length() characters handles markers longer than one character: "a=>b" at
        // "=>" gives "b".
        return index < 0 ? "" : s.substring(index + marker.length());
    }

    /**
     * The text between the first from and the next to after it, both excluded
     * ("<td>30元</td>" → "30"); "" without from, up to the end without to.
     */
    public static String substringAfterFromTo(String s, String from, String to) {
        String after = substringAfterFrom(s, from);
        // to is searched only in the text after from, so a to before from is ignored: "b]a[c]"
        // with "[" and "]" gives "c".
        int index = after.indexOf(to);
        return index < 0 ? after : after.substring(0, index);
    }

    /**
     * Inserts a line break every n characters ("淡金北新", 2 → "淡金\n北新").
     */
    public static String breakLine(String s, int n) {
        StringBuilder result = new StringBuilder();
        // n must be positive, and the last piece may be shorter: "abcde" with 2 gives "ab\ncd\ne".
        for (int i = 0; i < s.length(); i += n) {
            if (i > 0) {
                result.append('\n');
            }
            result.append(s, i, Math.min(s.length(), i + n));
        }
        return result.toString();
    }

    /**
     * Removes every occurrence of each part.
     */
    public static String removeStrings(String s, String[] parts) {
        for (String part : parts) {
            // Parts are removed in array order, so one removal can create a later part. "abbc"
            // with ["b", "ac"] first gives "ac", then "".
            s = s.replace(part, "");
        }
        return s;
    }

    public static String encodeURL(String s) {
        try {
            // Uses form encoding, so a space becomes "+" rather than "%20". UTF-8 is always
            // supported, so the catch does not run in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The visible text of an HTML fragment.
     */
    @SuppressWarnings("deprecation")
    public static String fromHtml(String html) {
        // Tags are dropped and entities decoded, so "a&amp;<b>b</b>" gives "a&b". Block tags such
        // as <p> may add line breaks.
        return Html.fromHtml(html).toString();
    }
}
