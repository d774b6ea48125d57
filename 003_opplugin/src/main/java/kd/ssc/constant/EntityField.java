/*
 * Joins field names with commas into a select-field string; with no names the result is empty.
 */
package kd.ssc.constant;

/**
 * 实体字段
 */
public class EntityField {

    /**
     * 拼接查询字段，如 "id,norprice,norfixedamount"
     */
    public static String buildSelectField(String... fields) {
        return String.join(",", fields);
    }
}
