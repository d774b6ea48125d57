/*
 * Turns a multi-level task message into a new task node. It first checks that the flow definition
 * exists, then that the flow instance exists, creating the instance if needed. createNewTask runs
 * these checks in order and reports each refusal as a KDException whose error code says why: -1
 * for a missing definition, -2 for a repeated message, -3 for a failed or repulsed instance, and
 * -4 for a failed node creation. validateInsStatus reads a loaded instance's status and decides
 * whether a node may still be added.
 */
package kd.ssc.task.partask.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.partask.ParTaskConsumer;
import kd.ssc.task.partask.ParTaskMessage;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;
import kd.ssc.task.partask.service.impl.ParTaskFlowInstServiceImpl;
import kd.ssc.task.partask.service.impl.ParTaskNodeServiceImpl;

public class CreateNewPartask {

    private static final Log log = LogFactory.getLog(ParTaskConsumer.class);

    /**
     * Returns the id of the created node. When the message's instance exists, its id is used as
     * given; otherwise it is replaced by the id of the newly created instance, so the node call
     * gets either the existing id or the new one.
     */
    public static Long createNewTask(ParTaskMessage message) throws KDException {

        //1、检查 defId 设置的流程定义是否存在
        ParTaskFlowInstService insService = new ParTaskFlowInstServiceImpl();
        Long defId = message.getDefId();
        // This check runs first so that no instance or node is created under a missing definition.
        if (!QueryServiceHelper.exists("task_partaskflowdef", defId)) {
            ErrorCode code = new ErrorCode("-1", ResManager.loadKDString("多级任务流程定义不存在", "ParTaskConsumer_0", "ssc-task-formplugin"));
            throw new KDException(code);
        }

        //2、检查多级任务流程实例是否存在
        Long insId = message.getInstanceId();
        //2-1)每次创建新的多级任务流程实例前，先检查是否存在
        if (QueryServiceHelper.exists("task_partaskinst", insId)) {
            // Only the status field is loaded, because that is all validateInsStatus reads.
            DynamicObject insDyo = BusinessDataServiceHelper.loadSingle(insId,"task_partaskinst","ptstatus");
            ErrorCode errorCode = validateInsStatus(insDyo,message.getNextNodeTypeId());
            if(errorCode!=null){
                throw new KDException(errorCode);
            }
        }else {
            //2-2)没有的话，新建实例
            log.info("多级任务流程实例不存在，defId = {}, instanceId = {}", defId, insId);
            insId = insService.CreateParTaskIns(message.getSscid(), message.getBillTypeId(), message.getBillId(), message.getDefId(), message.getWorkflowId());
        }

        //3、创建多级任务节点
        long taskId = 0;
        try {
            // Only this call is wrapped, so the -1, -2 and -3 exceptions above reach the caller
            // with their own codes. Any failure here is rewrapped as -4 and carries the cause's
            // message.
            taskId = new ParTaskNodeServiceImpl().createNewNode(
                    message.getSscid(), message.getBillTypeId(), message.getBillId(), String.valueOf(message.getWorkflowId()),
                    message.getDefId(), insId, message.getNextNodeTypeId(),
                    message.getNextNodeDefId());
        } catch (Exception e) {
            ErrorCode code = new ErrorCode("-4", e.getMessage());
            throw new KDException(e, code);
        }
        return taskId;
    }

    /**
     * Returns null when the node may be created. A processing instance is refused with -2 only if
     * it already holds a node of the same type, so a redelivered message is treated as already
     * handled. A failed or repulsed instance is refused with -3, and any other status returns null
     * so creation goes on.
     */
    private static ErrorCode validateInsStatus(DynamicObject insDyo, long taskTypeId) {
        int status = insDyo.getInt("ptstatus");
        ErrorCode errCode = null;
        if (FlowInstEnum.PROCESSING.getValue() == status) {
            //3-1) 查询此多级任务流程实例内是否存在相同处理事项的节点
            QFilter[] qFilters = new QFilter[]{
                    new QFilter("instantid", "=", insDyo.getPkValue()),
                    new QFilter("type", "=", taskTypeId)};
            if (QueryServiceHelper.exists("task_partaskinstnode", qFilters)) {
                //3-2) 是的话，此条消息已幂等，直接返回
                log.info("重复调用幂等性处理,源自：未ack重发的mq消息");
                errCode = new ErrorCode("-2", ResManager.loadKDString("重复调用幂等性处理", "ParTaskConsumer_3", "ssc-task-formplugin"));
            }
        }else if (FlowInstEnum.FAILED.getValue() == status || FlowInstEnum.REPULSE.getValue() == status) {
            //4) 如果多级任务流程实例状态为失败或打回
            errCode = new ErrorCode("-3", ResManager.loadKDString("多级任务实例失败，取消创建节点任务", "ParTaskConsumer_1", "ssc-task-formplugin"));

        }
        return errCode;
    }
}
