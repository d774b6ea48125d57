/*
 * String codes of the two task pools: new tasks start in TO_BE_DIS, and auto-distributed ones move
 * to PROCESSING.
 */
package kd.ssc.enums;

/**
 * 任务池类型（task_task.pooltype），与任务状态的首位一致：待分配池 1x，处理中池 2x
 */
public enum TaskPoolTypeEnum {

    TO_BE_DIS("1"),
    PROCESSING("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
