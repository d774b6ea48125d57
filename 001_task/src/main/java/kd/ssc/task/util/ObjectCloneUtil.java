/*
 * Makes a shallow copy of common mutable values, so a caller can change the copy's own structure
 * without touching the original; the elements inside are shared, not copied.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class ObjectCloneUtil {
	
	
    public static Object cloneObject(Object obj) {
        if (obj == null) {
            return null;
        }
        // The cast accepts only arrays of reference types; a primitive array such as int[] throws
        // ClassCastException.
        if (obj.getClass().isArray()) {
            Object[] arrays = (Object[]) obj;
            return Arrays.copyOf(arrays, arrays.length);
        }
        if (obj instanceof ArrayList) {
            return ((ArrayList) obj).clone();
        } else if (obj instanceof HashSet) {
            return ((HashSet) obj).clone();
        } else if (obj instanceof HashMap) {
            return ((HashMap) obj).clone();
        } else if (obj instanceof Date) {
            return ((Date) obj).clone();
        } else {
            // Any other type, including strings and numbers, is returned as the same reference
            // without copying.
            return obj;
        }
    }

}
