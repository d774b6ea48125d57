/*
 * Cuts lists into copied chunks for batch work.
 */
package kd.ssc.task.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量处理用的算法工具
 */
public class AlgUtil {

    /**
     * 按 size 把列表切成若干段，顺序不变，最后一段可能不足 size；空列表不产生任何段。
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        // Ceiling division: 5 items with size 2 give (5+1)/2 = 3 parts of 2, 2 and 1; a size of 0
        // throws ArithmeticException.
        List<List<T>> parts = new ArrayList<>((list.size() + size - 1) / size);
        for (int from = 0; from < list.size(); from += size) {
            parts.add(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
        return parts;
    }
}
