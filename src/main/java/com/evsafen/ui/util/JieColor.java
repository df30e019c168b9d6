/*
 * Holds the app's palette as opaque ARGB ints, all with alpha byte 0xFF, and turns colour text
 * into an int. The fields are public and non-final, so any code may reassign a colour, and every
 * later reader sees the new value, including getColor's fallback.
 */
package com.evsafen.ui.util;

import android.graphics.Color;

/**
 * The app's colours (Material palette; primary, primaryDark and accent match the theme).
 */
public class JieColor {
    public static int primary = 0xFF0277BD;
    public static int primaryDark = 0xFF01579B;
    public static int accent = 0xFFFF4081;
    public static int white = 0xFFFFFFFF;
    public static int gray = 0xFF9E9E9E;
    public static int grayDark = 0xFF616161;
    public static int red = 0xFFE53935;
    public static int pink = 0xFFD81B60;
    public static int purple = 0xFF8E24AA;
    public static int purpleDark = 0xFF6A1B9A;
    public static int blue = 0xFF1E88E5;
    public static int blueDark = 0xFF1565C0;
    public static int cyan = 0xFF00ACC1;
    public static int green = 0xFF43A047;
    public static int greenDark = 0xFF2E7D32;
    public static int lightGreen = 0xFF7CB342;
    public static int orange = 0xFFFB8C00;
    public static int yellowDark = 0xFFF9A825;
    public static int brown = 0xFF6D4C41;

    /**
     * Parses "#RRGGBB" (or "#AARRGGBB"); "" or any bad text gives gray.
     */
    public static int getColor(String hex) {
        // Color.parseColor reports malformed or unknown colour text with an
        // IllegalArgumentException, which is a RuntimeException, so such input ends at gray
        // instead of reaching the caller.
        try {
            return Color.parseColor(hex);
        } catch (RuntimeException e) {
            return gray;
        }
    }
}
