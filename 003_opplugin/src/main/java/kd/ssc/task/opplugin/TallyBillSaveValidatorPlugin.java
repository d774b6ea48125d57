/*
 * Rejects saving any ssc_tallyapplybill record whose bill number is empty, and reports one
 * localized error for each such entity.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.util.StringUtils;

public class TallyBillSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void validate() {
        StringBuilder errorMsg = new StringBuilder();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            String billNo = dataEntity.getBillNo();
            if (StringUtils.isEmpty(billNo)) {
                errorMsg.append(ResManager.loadKDString("单据编号不能为空", "TallyBillSaveValidatorPlugin_0", "ssc-task-opplugin"));
            }
            if (errorMsg.length() > 0) {
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
                // Clearing the shared builder after each report keeps one entity's message from
                // being repeated on the next entity.
                errorMsg.setLength(0);
            }
        }
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        // Binds this validator to the ssc_tallyapplybill entity.
        setEntityKey("ssc_tallyapplybill");
    }

}
