/*
 * Rejects a task bill when more than one child record referenced from its entry rows has the
 * voucher-handler flag set. For each bill, validate collects the childpkid of every row in
 * entryentity. It then loads the task_taskbill_child records whose id is in that list and whose
 * isvoucherhandler equals "1". When more than one record comes back, it adds one error to the
 * bill.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class VoucherHandlerValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Binds the validator to the task_taskbill entity.
        this.setEntityKey("task_taskbill");
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity item : getDataEntities()) {
            DynamicObject dataDyo = item.getDataEntity();
            DynamicObjectCollection entrys = dataDyo.getDynamicObjectCollection("entryentity");
            List<Object> childpkids = entrys.stream().map(en -> en.get("childpkid")).collect(Collectors.toList());
            QFilter filter1 = new QFilter("id", "in", childpkids);
            QFilter filter2 = new QFilter("isvoucherhandler", "=", "1");
            DynamicObject[] isVoucherHandlerEntries = BusinessDataServiceHelper.load("task_taskbill_child", "id,isvoucherhandler", new QFilter[]{filter1, filter2});
            // Zero or one flagged record passes. Example: rows pointing at two flagged children
            // give a length of 2 and one error.
            if (isVoucherHandlerEntries.length > 1){
                addErrorMessage(item, ResManager.loadKDString("一个业务单据只能开启一个“共享处理人为凭证制证人”参数", "VoucherHandlerValidator_0", "ssc-task-opplugin"));
            }
        }
    }
}
