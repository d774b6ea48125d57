/*
 * Holds the ids needed to create the next node of a multi-level task flow; its fields match the
 * parameters of ParTaskFlowInstService.CreateParTaskIns and ParTaskNodeServiceImpl.createNewNode,
 * so a consumer can pass them straight through.
 */
package kd.ssc.task.partask;

/**
 * 多级任务消息：创建多级任务流程的下一节点
 */
public class ParTaskMessage {

    private Long defId;
    private Long instanceId;
    /**
     * Unlike the other ids this is a primitive, so an unset message reads 0 here rather than null;
     * it becomes the node's type.
     */
    private long nextNodeTypeId;
    private Long nextNodeDefId;
    private Long sscid;
    private Long billTypeId;
    private Long billId;
    /**
     * createNewNode takes workflowId as a String, so this Long must be converted before it is
     * passed there, while CreateParTaskIns takes it as it is.
     */
    private Long workflowId;

    public Long getDefId() {
        return defId;
    }

    public void setDefId(Long defId) {
        this.defId = defId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public long getNextNodeTypeId() {
        return nextNodeTypeId;
    }

    public void setNextNodeTypeId(long nextNodeTypeId) {
        this.nextNodeTypeId = nextNodeTypeId;
    }

    public Long getNextNodeDefId() {
        return nextNodeDefId;
    }

    public void setNextNodeDefId(Long nextNodeDefId) {
        this.nextNodeDefId = nextNodeDefId;
    }

    public Long getSscid() {
        return sscid;
    }

    public void setSscid(Long sscid) {
        this.sscid = sscid;
    }

    public Long getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(Long billTypeId) {
        this.billTypeId = billTypeId;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Long workflowId) {
        this.workflowId = workflowId;
    }
}
