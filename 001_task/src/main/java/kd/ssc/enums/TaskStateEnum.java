/*
 * Maps task states to the string codes stored in task_task.state; FixCheckTask writes TO_BE_DIS
 * ("11") for each check task it pushes.
 */
package kd.ssc.enums;

/**
 * 任务状态（task_task.state）。旧版状态 "1" 已拆分为待分配与待审核
 */
public enum TaskStateEnum {

    TO_BE_DIS("11"),
    TO_BE_MANUAL_DIS("12"),
    DIS_EXCEPTION("13"),
    TO_BE_AUDIT("21"),
    REUPLOAD_IMAGE("22");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
