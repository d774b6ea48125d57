/*
 * Creates and saves one task_partaskinst row and returns its primary key; callers use that key to
 * attach nodes through ParTaskNodeServiceImpl.
 */
package kd.ssc.task.partask.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.partask.enums.FlowInstEnum;
import kd.ssc.task.partask.service.ParTaskFlowInstService;

public class ParTaskFlowInstServiceImpl implements ParTaskFlowInstService {

    @Override
    public Long CreateParTaskIns(Long sscid, Long billTypeId, Long billId, Long defId, Long workflowId) {
        DynamicObject ins = BusinessDataServiceHelper.newDynamicObject("task_partaskinst");
        ins.set("sscid", sscid);
        ins.set("billtype", billTypeId);
        ins.set("billid", billId);
        // The flow definition is stored as a loaded reference object, not as a bare id.
        ins.set("flowdef", BusinessDataServiceHelper.loadSingle(defId, "task_partaskflowdef"));
        ins.set("workflowid", workflowId);
        ins.set("ptstatus", FlowInstEnum.PROCESSING.getValue());
        SaveServiceHelper.save(new DynamicObject[]{ins});
        // The key is read after the save, so it identifies the stored row.
        return (Long) ins.getPkValue();
    }
}
