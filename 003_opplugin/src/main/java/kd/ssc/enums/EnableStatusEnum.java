/*
 * Holds only the enabled state, whose code is kept as a string.
 */
package kd.ssc.enums;

/**
 * 启用状态（enable）
 */
public enum EnableStatusEnum {

    Enable("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
