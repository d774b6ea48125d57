/*
 * Turns lists, arrays and string-keyed maps into comma-separated text. Null or empty input gives
 * an empty string, except an empty map, which gives "[]".
 */
package kd.ssc.task.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConverterUtil {

	/**
	 * 将list转换为字符串形式
	 */
	public static <T> String listConvertToString(List<T> list) {
		if (list == null || list.size() == 0) {
			return "";
		}

		StringBuilder sbRet = new StringBuilder();
		// Elements are joined with commas and no spaces, so [1, 2, 3] gives "1,2,3". A null
		// element appears as "null".
		for (int i = 0; i < list.size(); i++) {
			sbRet.append(list.get(i));
			if (i < list.size() - 1) {
				sbRet.append(',');
			}
		}

		return sbRet.toString();
	}

	/**
	 * 将数组转换为字符串形式
	 */
	public static <T> String arrayConvetToString(T[] array) {
		if (array == null || array.length == 0) {
			return "";
		}
		return listConvertToString(Arrays.asList(array));
	}

	/**
	 * 将map转换为字符串类型
	 */
	public static String mapConvertToString(Map<String, Object> map) {
		if (map == null) {
			return "";
		}

		StringBuilder sbRet = new StringBuilder();
		sbRet.append('[');
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sbRet.append(entry.getKey()).append(':').append(entry.getValue()).append(',');
        }
        // Every entry adds a trailing comma, and this removes the last one. For example {a=1, b=2}
        // gives "[a:1,b:2]", in the map's iteration order.
        if ((sbRet.toString()).contains(",")) {
            sbRet.deleteCharAt(sbRet.length() - 1);
        }
        sbRet.append(']');
		return sbRet.toString();
	}

}
