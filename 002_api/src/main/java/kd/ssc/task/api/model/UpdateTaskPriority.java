/*
 * Request body that pairs one priority with the bills it applies to. The @NotNull fields are
 * rejected as missing only when bean validation runs on the body, and an empty bill list still
 * passes.
 */
package kd.ssc.task.api.model;

import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * 修改任务优先级接口的请求体
 */
public class UpdateTaskPriority {

    /**
     * 优先级，[1,100]的整数
     */
    @NotNull
    private Integer taskPriority;

    /**
     * 要修改优先级的单据
     */
    @NotNull
    private List<BillInfo> billInfoList;

    public Integer getTaskPriority() {
        return taskPriority;
    }

    public void setTaskPriority(Integer taskPriority) {
        this.taskPriority = taskPriority;
    }

    public List<BillInfo> getBillInfoList() {
        return billInfoList;
    }

    public void setBillInfoList(List<BillInfo> billInfoList) {
        this.billInfoList = billInfoList;
    }
}
