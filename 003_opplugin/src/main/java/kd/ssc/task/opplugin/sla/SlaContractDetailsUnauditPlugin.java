/*
 * Attaches the reference check below to the unaudit operation of contract details.
 */
package kd.ssc.task.opplugin.sla;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description: 合同明细反审核操作，注册反审核校验
 **/
public class SlaContractDetailsUnauditPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SlaContractDetailsUnauditValidator());
    }
}
