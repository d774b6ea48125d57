/*
 * Handles the work-bill configuration save: each time the operation collects its validators,
 * onAddValidators registers a new WorkBillDefineValidator, and that validator does the checking.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 共享工单管理--工单配置保存操作
 */
public class WorkBillDefineSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        WorkBillDefineValidator validator = new WorkBillDefineValidator();
        e.addValidator(validator);
    }
}
