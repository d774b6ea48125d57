package kd.ssc.task.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public interface ITaskService {
    void imageReady(String imageId);
    /**
     * Task fields come in an untyped Map; the new task's id is returned as a long.
     */
    long createTask(Map task);

    /**
     * 添加流程关联的共享任务
     */
    long createTaskByWf(long wfTaskId, long srcBizId, String wfName, long userId, String wfLink,
                        String billNo, long orgId, String entryEntNo);

    /**
     * Returns nothing, so any outcome reaches the caller only through the result list or side
     * effects.
     */
    void execute(String operationKey, String entityNumber, DynamicObject[] entityObjects, List result);

    String getAuditMessage(Map pram);

    /**
     * userId is a boxed Long, so null passes the type check.
     */
    void addWFCommon(DynamicObject[] billList, String wfLink, String wfName, Long userId);

    void updateWFNameAndPerson(DynamicObject[] billList, String wfName);

    void updateWFNameAndPersonNocheckPerson(DynamicObject[] billList, String wfName);

    /**
     * Returns raw bytes, unlike the other board methods, which return String.
     */
    byte[] reqBoardData(Map<Object, Object> uMap);

    String getCreditLevelByUserId(Map<String, Object> uMap);

    String getExpenseBoardShowData(Map<Object, Object> uMap);

    String getExpenseBoardOrgData(Map<Object, Object> uMap);

    String getIncomeReceiptBoardData(Map<Object, Object> uMap);

    /**
     * Credit info by user ID.
     *
     * @param uMap user map
     */
    String getCreditInfoByUserId(Map<String, Object> uMap);

    /**
     * 低代码平台审批流提交单据到指定EntityNumber审批列表级联生成任务
     *
     * @param entityNumber 业务实体标识
     * @param billId       单据标识
     * @param userId       指定的用户Id或组织Id
     * @return boolean
     */
    boolean createParTaskByWf(String entityNumber, Long billId, Long[] userId, long shareTaskId);

    /**
     * 此任务是否可以撤回
     * @param entityNumber 单据标识
     * @param billNo 单据编号
     * @param instanceId 流程实例ID
     * @throws Exception
     */
    boolean canWithdraw(String billNo, String entityNumber, long instanceId) throws Exception;

    /**
     * 修改流程审批信息
     *
     * @param billId 单据标识
     * @param instanceId 流程实例ID
     * @throws Exception
     */
    boolean modifyWfAuditMsg(Long billId, Long instanceId, String auditMsg, List<IApprovalRecordItem> recordItems) throws Exception;

    /**
     * 更改流程待办审批信息
     * @param billId    单据ID
     * @param instanceId    流程实例ID
     * @param auditMsg  审批信息
     * @throws Exception
     */
    public Map<String, Object> modifyWfAuditMsgNew(Long billId, Long instanceId, String auditMsg) throws Exception;

    /**
     * 上传影像
     */
    boolean uploadImage(Map<String, ImageInfo> imageInfos);

    /**
     * Both request and response are untyped maps with String keys.
     */
    Map<String, Object> updateTaskSuspendedState(Map<String, Object> map);

    /**
     * priority is a boxed Integer, so null is allowed by the signature.
     */
    List<Map<String, Object>> updateTaskPriority(List<Map<String, Object>> taskIdList, Integer priority);

    /**
     * Delete task after process is abandoned.
     *
     * @param wfForDelete the process instances to be deleted
     * @return the delete failed tasks' IDs
     */
    Long[] deleteTaskAfterProcessAbandon(List<Long> wfForDelete);

    /**
     * instanceId is a String here, while the other methods take it as a number.
     */
    boolean taskWithdrawFromSSC(String instanceId, String entityNumber);

    /**
     * 撤回后需要生成单据、工作流、任务
     * @param billId    单据ID
     * @param instanceId    流程实例ID
     * @throws Exception
     */
    boolean createTaskAfterWithdraw(Long billId, Long instanceId) throws Exception;
}
