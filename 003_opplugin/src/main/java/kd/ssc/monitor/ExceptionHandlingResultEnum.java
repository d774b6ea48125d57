/*
 * Codes of a handling entry's result: success is "1" and failure is "0".
 */
package kd.ssc.monitor;

/**
 * 异常处理结果（handle_entry.handling_result）
 */
public enum ExceptionHandlingResultEnum {

    SUCCESS("1"),
    FAILURE("0");

    private final String value;

    ExceptionHandlingResultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
