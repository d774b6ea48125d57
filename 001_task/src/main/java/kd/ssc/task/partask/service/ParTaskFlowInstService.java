package kd.ssc.task.partask.service;

/**
 * 多级任务流程实例服务
 */
public interface ParTaskFlowInstService {

    /**
     * 按流程定义新建处理中的多级任务流程实例，返回实例ID
     */
    Long CreateParTaskIns(Long sscid, Long billTypeId, Long billId, Long defId, Long workflowId);
}
