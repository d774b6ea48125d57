/*
 * Codes of an exception's handling state: "0" is unprocessed and "1" is processed.
 */
package kd.ssc.monitor;

/**
 * 异常处理状态（status）
 */
public enum ExceptionStatusEnum {

    UN_PROCESSED("0"),
    PROCESSED("1");

    private final String value;

    ExceptionStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
