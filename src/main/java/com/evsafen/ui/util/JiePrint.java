/*
 * Sends every message to System.out instead of the Android log, so stack traces and plain values
 * go through the same stream.
 */
package com.evsafen.ui.util;

/**
 * Debug output to System.out; a Throwable is printed with its stack trace.
 */
public class JiePrint {

    public static void print(Object object) {
        if (object instanceof Throwable) {
            ((Throwable) object).printStackTrace(System.out);
        } else {
            System.out.println(object);
        }
    }
}
