/*
 * Saves one task_partaskinstnode under an existing flow instance and returns the new node's key;
 * the instance id normally comes from ParTaskFlowInstServiceImpl.CreateParTaskIns.
 */
package kd.ssc.task.partask.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ParTaskNodeServiceImpl {

    /**
     * 在多级任务流程实例下新建一个处理事项节点，返回节点ID
     */
    public long createNewNode(Long sscid, Long billTypeId, Long billId, String workflowId, Long defId, Long insId,
                              long nodeTypeId, Long nodeDefId) {
        DynamicObject node = BusinessDataServiceHelper.newDynamicObject("task_partaskinstnode");
        // The instance is loaded so the node holds a reference object, whereas nodedef and flowdef
        // below are set as plain ids.
        node.set("instantid", BusinessDataServiceHelper.loadSingle(insId, "task_partaskinst"));
        node.set("type", nodeTypeId);
        node.set("nodedef", nodeDefId);
        node.set("sscid", sscid);
        node.set("billtype", billTypeId);
        node.set("billid", billId);
        node.set("workflowid", workflowId);
        node.set("flowdef", defId);
        SaveServiceHelper.save(new DynamicObject[]{node});
        return (Long) node.getPkValue();
    }
}
