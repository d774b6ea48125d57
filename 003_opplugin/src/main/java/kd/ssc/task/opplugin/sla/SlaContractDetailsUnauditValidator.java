/*
 * Refuses to unaudit contract details that a service contract still references. Each entity gets
 * its own message buffer. A non-empty buffer becomes one error-level message for that entity.
 */
package kd.ssc.task.opplugin.sla;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description: 反审核校验
 **/
public class SlaContractDetailsUnauditValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringBuilder errorMsg = new StringBuilder();
            // 判断是否被下游单据引用
            this.verifyReferenceStatus(errorMsg, dataEntity);
            if(errorMsg.length() > 0){
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    /**
     * 下游单据是否引用校验
     * @param errorMsg
     * @param dataEntity
     */
    private void verifyReferenceStatus(StringBuilder errorMsg, ExtendedDataEntity dataEntity) {
        // Returns early if an earlier check has already written an error, so further checks can be
        // chained without stacking messages.
        if (errorMsg.length() > 0) {
            return;
        }
        // The bill pk is cast straight to Long to filter sla_servicecontract on its
        // contractdetails field. An exists query is enough because only the presence of a
        // reference matters.
        Long pk = (Long) dataEntity.getBillPkId();
        QFilter qFilter = new QFilter("contractdetails", "=", pk);
        boolean isRef = QueryServiceHelper.exists("sla_servicecontract", new QFilter[]{qFilter});
        if (isRef) {
            errorMsg.append(ResManager.loadKDString("数据已被下游单据引用，不允许反审核",
                    "SlaContractDetailsUnauditValidator_0", "ssc-task-opplugin"));
        }
    }
}
