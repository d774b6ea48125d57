/*
 * Integer codes stored in task_partaskinst.ptstatus; a new instance starts at PROCESSING (1).
 */
package kd.ssc.task.partask.enums;

/**
 * 多级任务流程实例状态（task_partaskinst.ptstatus）
 */
public enum FlowInstEnum {

    PROCESSING(1),
    REPULSE(2),
    FAILED(3);

    private final int value;

    FlowInstEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
