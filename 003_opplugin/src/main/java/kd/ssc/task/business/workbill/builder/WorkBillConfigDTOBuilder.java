/*
 * Fills a WorkBillConfigDTO from the given extension app id and the work bill's number;
 * BillFormModelBuilder then uses that number to find the form metadata to delete.
 */
package kd.ssc.task.business.workbill.builder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.task.business.workbill.WorkBillConfigDTO;

/**
 * 由工单构建工单配置
 */
public class WorkBillConfigDTOBuilder {

    /**
     * 工单编码即生成表单的编码
     */
    public static WorkBillConfigDTO createWorkBillConfigDTO(String extBizAppId, DynamicObject workBill) {
        WorkBillConfigDTO config = new WorkBillConfigDTO();
        config.setExtBizAppId(extBizAppId);
        config.setNumber(workBill.getString("number"));
        return config;
    }
}
