/*
 * String states of sync-exception records; ExceptionHandler stores DataOutOfSync's value as the
 * state of each record it writes.
 */
package kd.ssc.smartcs.enums;

/**
 * 智能客服异常记录的异常状态，也用作异常的错误码
 */
public enum ExcpStateEnum {

    /**
     * 平台与AI的数据不同步
     */
    DataOutOfSync("1"),
    /**
     * 分配组织失败
     */
    SynAuthorOrg("2");

    private final String value;

    ExcpStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
