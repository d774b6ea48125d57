/*
 * Declares a class with an empty body, holding no fields or methods.
 */
package kd.ssc.task.opplugin.util;

public class DateUtil {
}
