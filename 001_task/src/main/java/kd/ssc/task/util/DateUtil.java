/*
 * Truncates a date to the day or to the second by formatting it and parsing it back with the same
 * pattern in the default time zone.
 */
package kd.ssc.task.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 日期按格式转换：onlyDate为true时去掉时分秒（yyyy-MM-dd），否则保留到秒（yyyy-MM-dd HH:mm:ss）
	 */
	public static Date getCurDateForm(Date date, boolean onlyDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(onlyDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
		return format.parse(format.format(date));
	}
}
