/*
 * Stops the sync operation for a bill when its contract prices have not changed. For each entity,
 * the referenced sla_contractdetails record is loaded and its detailsentry rows are matched to the
 * bill's condetails rows by sourceentryid. If no matched pair differs in norprice or
 * norfixedamount, a localized error is added to that entity. Entities without contract details
 * pass with no message.
 */
package kd.ssc.task.opplugin.sla;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.constant.EntityField;

public class SlaServiceContractSynNorAmtValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity:this.dataEntities) {
            // Each entity gets its own builder, so messages never carry over from one entity to
            // the next.
            StringBuilder errorMsg=new StringBuilder();
            verifyNorAmtModify(errorMsg,dataEntity);
            if (errorMsg.length() > 0) {
                this.addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    private void verifyNorAmtModify(StringBuilder errorMsg,ExtendedDataEntity dataEntity)  {
        DynamicObject contractDetail = (DynamicObject) dataEntity.getValue("contractdetails");
        // With no contract details there is nothing to compare, so the builder stays empty and no
        // message is added.
        if(contractDetail!=null){
            Long cdpk=contractDetail.getLong("id");
            DynamicObject cdBasedata= BusinessDataServiceHelper.loadSingle(cdpk,
                    "sla_contractdetails",
                    EntityField.buildSelectField("id",
                            "norprice",
                            "norfixedamount"));
            DynamicObjectCollection detailsEntry = cdBasedata.getDynamicObjectCollection("detailsentry");
            DynamicObjectCollection conDetailsEntry = (DynamicObjectCollection)dataEntity.getValue("condetails");
            // One differing row is enough to set the flag. It is never reset, so later equal rows
            // cannot clear it.
            boolean modify=false;
            for (DynamicObject rowSC:conDetailsEntry) {
                Long sourceEntryId = rowSC.getLong("sourceentryid");
                for (DynamicObject rowCD:detailsEntry) {
                    Long entryId = rowCD.getLong("id");
                    if(entryId.equals(sourceEntryId)) {
                        BigDecimal norPriceCD = rowCD.getBigDecimal("norprice");
                        BigDecimal norFixedAmountCD = rowCD.getBigDecimal("norfixedamount");
                        BigDecimal norPriceSC = rowSC.getBigDecimal("norprice");
                        BigDecimal norFixedAmountSC = rowSC.getBigDecimal("norfixedamount");
                        // compareTo ignores scale, so 5.0 and 5.00 count as equal and do not count
                        // as a change.
                        if(norPriceCD.compareTo(norPriceSC) !=0 || norFixedAmountCD.compareTo(norFixedAmountSC) !=0){
                            modify=true;
                        }
                    }
                }
            }
            // The flag also stays false when no condetails row matches any detailsentry row, so
            // that case is rejected as well.
            if(!modify){
                errorMsg.append(ResManager.loadKDString("结算价格无变更","SlaServiceContractSynNorAmtValidator_0","ssc-task-opplugin",new Object[0]));
            }
        }
    }
}
