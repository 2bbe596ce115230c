/*
 * Linear search with equals, in which a null element matches only a null value.
 */
package com.melsarix.util;

public final class ArrayUtils {
    public static boolean contains(Object[] array, Object value) {
        for (Object item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
