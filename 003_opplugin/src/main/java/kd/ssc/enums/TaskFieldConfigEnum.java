/*
 * Maps the two default task-pool display fields to the keys returned by getFieldKey.
 */
package kd.ssc.enums;

/**
 * 任务池显示字段（业务单据字段映射分录 entryentityfield.fieldconfiguration）；组织与申请人为系统默认分录
 */
public enum TaskFieldConfigEnum {

    ORG("org"),
    APPLIER("applier");

    private final String fieldKey;

    TaskFieldConfigEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
