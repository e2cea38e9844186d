package com.taltevo.android.utils;

public class Utils {

    /**
     * True for null, empty and blank strings.
     */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
