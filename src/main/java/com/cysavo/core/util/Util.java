package com.cysavo.core.util;

import java.util.Collection;

public class Util {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Null becomes "", so callers can pass the result on without a check.
     */
    public static String getNoNullString(String s) {
        return s == null ? "" : s;
    }
}
