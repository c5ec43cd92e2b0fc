/*
 * Emptiness check that treats both a null collection and a zero-size collection as empty.
 */
package com.selmeno.dlna.util;

import java.util.Collection;

public class ListUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }
}
