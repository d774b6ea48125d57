/*
 * Screens bills before a price sync. A bill must have status code A and the settle bill type. If
 * it links to contract details, at least one matched row must differ from the contract's standard
 * price or fixed amount. validate runs the state check and then the change check into one buffer
 * per bill. The change check skips once the state check has written an error, so each bill gets at
 * most one message.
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
import kd.ssc.sla.SlaUtil;

/**
 * @description: 同步结算价格校验
 **/
public class SlaServiceBillSynNorAmtValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringBuilder errorMsg = new StringBuilder();
            // 判断数据状态变量
            this.verifyDataVariable(errorMsg, dataEntity);
            //判断同步后价格是否改变
            this.verifyNorAmtModify(errorMsg, dataEntity);
            if(errorMsg.length() > 0){
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    /**
     * 判断数据状态变量
     * @param errorMsg
     * @param dataEntity
     */
    private void verifyDataVariable(StringBuilder errorMsg, ExtendedDataEntity dataEntity) {
        String billStatus = (String) dataEntity.getValue("billstatus");
        DynamicObject billType = (DynamicObject) dataEntity.getValue("billtype");
        // The bill type is only read when the status is A, because && stops evaluation after the
        // status comparison.
        if (("A".equals(billStatus) && "sla_servicebill_settle_BT_S".equals(billType.getString
                ("number")))) {
            return;
        } else {
            errorMsg.append(ResManager.loadKDString("只有“暂存”状态的服务结算账单可以同步结算价格。",
                    "SlaServiceBillSynNorAmtValidator_0", "ssc-task-opplugin"));
        }
    }

    /**
     * 判断同步后价格是否改变
     * @param errorMsg
     * @param dataEntity
     */
    private void verifyNorAmtModify(StringBuilder errorMsg, ExtendedDataEntity dataEntity) {
        if (errorMsg.length() > 0) {
            return;
        }
        // A bill with no linked contract details gets no error here, so it passes even though the
        // sync will change nothing on it.
        Long cdpk = SlaUtil.getCdpkBySbillId((Long) dataEntity.getValue("id"));
        if (cdpk == null) {
            return;
        }
        DynamicObject cdBasedata = BusinessDataServiceHelper.loadSingle(cdpk, "sla_contractdetails",
                EntityField.buildSelectField("id", "norprice", "norfixedamount"));
        DynamicObjectCollection detailsEntry = cdBasedata.getDynamicObjectCollection("detailsentry");
        DynamicObjectCollection billDetailsEntry = (DynamicObjectCollection) dataEntity.getValue
                ("billdetails");
        // modify turns true if any matched row's price or fixed amount differs. compareTo ignores
        // scale, so 10.00 equals 10. Rows without a matching contract row never count.
        boolean modify = false;
        for (DynamicObject rowSB : billDetailsEntry) {
            Long sourceEntryId = rowSB.getLong("sourceentryid");
            for (DynamicObject rowCD : detailsEntry) {
                Long entryId = rowCD.getLong("id");
                if (entryId.equals(sourceEntryId)) {
                    BigDecimal norPriceCD = rowCD.getBigDecimal("norprice");
                    BigDecimal norFixedAmountCD = rowCD.getBigDecimal("norfixedamount");
                    BigDecimal norPriceSB = rowSB.getBigDecimal("price");
                    BigDecimal norFixedAmountSB = rowSB.getBigDecimal("fixedamount");
                    if (norPriceCD.compareTo(norPriceSB) == 0
                            && norFixedAmountCD.compareTo(norFixedAmountSB) == 0){
                        continue;
                    }else {
                        modify = true;
                    }
                }
            }
        }
        // No differing matched row, including no matched rows at all, means the sync would change
        // nothing, and the bill is rejected.
        if(!modify){
            errorMsg.append(ResManager.loadKDString("结算价格无变更",
                    "SlaServiceContractSynNorAmtValidator_0", "ssc-task-opplugin"));
        }
    }

}
