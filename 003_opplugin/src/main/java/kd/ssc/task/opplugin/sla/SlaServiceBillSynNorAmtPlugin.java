/*
 * Recomputes settlement-bill rows and totals from the standard prices of the contract details each
 * bill is linked to. onAddValidators registers SlaServiceBillSynNorAmtValidator to screen bills
 * first. onPreparePropertys loads all fields, because synNorAmount reads and rewrites many row and
 * header amounts. After the transaction, afterExecuteOperationTransaction runs synNorAmount and
 * saves every bill that did not throw. It then drops the failed bills from the success ids and
 * reports their bill numbers as one error entry in the validate result.
 */
package kd.ssc.task.opplugin.sla;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.constant.EntityField;
import kd.ssc.sla.SlaUtil;

/**
 * @description: 共享服务账单同步标准价格
 **/
public class SlaServiceBillSynNorAmtPlugin extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(SlaServiceBillSynNorAmtPlugin.class);
    /**
     * Values of a row's billing field: qty bills price times quantity, fixed bills the fixed
     * amount. Any other value yields an amount of zero.
     */
    private static final String BILLING_QTY = "qty";
    private static final String BILLING_FIXED = "fixed";
    /**
     * Keys of the bill-detail entry and the write-off detail entry that the header totals are
     * summed from.
     */
    private static final String ENTRY_BILLDETAIL = "billdetails";
    private static final String ENTRY_STERIDETAILS = "steridetails";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SlaServiceBillSynNorAmtValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        fields.addAll(this.billEntityType.getAllFields().keySet());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {

        // The success-id and validate-error lists are edited in place below. Nothing is set back
        // on the result.
        OperationResult operationResult = this.getOperationResult();
        ValidateResultCollection collection = operationResult.getValidateResult();
        List<ValidateResult> validateResults = collection.getValidateErrors();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        Map<String, Object> resultMap = synNorAmount(args.getDataEntities());
        String opMsg = (String) resultMap.get("opMsg");
        List<Object> failIds = (List<Object>) resultMap.get("failIds");
        // Bills whose sync threw are removed from the success ids, even though they passed
        // validation.
        successPkIds.removeAll(failIds);
        // opMsg is empty when every bill synced. Only when some failed is one error entry with
        // code errorcode_001 added, carrying all the failed bill numbers.
        if (StringUtils.isNotEmpty(opMsg)) {
            ValidationErrorInfo info = new ValidationErrorInfo("", null, 0, 0,
                    "errorcode_001", "", opMsg, ErrorLevel.Error);
            ValidateResult validateResult = new ValidateResult();
            validateResult.addErrorInfo(info);
            validateResults.add(validateResult);
        }
    }

    /**
     * 同步结算价格。
     */
    private Map<String, Object> synNorAmount(DynamicObject[] bills) {
        // Returns a map with opMsg (empty, or the bracketed failed bill numbers plus a notice) and
        // failIds (the pk values of bills that threw).
        Map<String, Object> resultMap = new HashMap<>();
        StringBuilder opMsg = new StringBuilder();
        List<Object> failIds = new ArrayList<>(8);
        StringBuilder billNoStr = new StringBuilder();
        // 根据共享服务账单查询关联的合同明细拿到价格，设置到服务结算账单
        for (DynamicObject bill : bills) {
            // Each bill has its own try, so one failure is logged and recorded without stopping
            // the rest.
            try {
            Long cdpk = SlaUtil.getCdpkBySbillId(bill.getLong("id"));
            // A bill with no linked contract details is left unchanged, yet it is still saved and
            // still counts as a success.
            if (cdpk != null) {
                DynamicObject cdBasedata = BusinessDataServiceHelper.loadSingleFromCache(cdpk, "sla_contractdetails",
                        EntityField.buildSelectField("id", "norprice", "norfixedamount"));
                DynamicObjectCollection detailsEntry = cdBasedata.getDynamicObjectCollection("detailsentry");
                DynamicObjectCollection billDetailsEntry = bill.getDynamicObjectCollection(ENTRY_BILLDETAIL);
                // exrate turns each original-currency amount into its std counterpart.
                BigDecimal exrate = bill.getBigDecimal("exrate");
                //账单含税
                BigDecimal taxRate = BigDecimal.ZERO;
                Object taxRateDyo = bill.get("taxrate");
                if(taxRateDyo != null){
                    taxRate = ((DynamicObject)taxRateDyo).getBigDecimal("taxrate").divide(new BigDecimal("100"));
                }

                // Bill rows are matched to contract rows by sourceentryid against the contract row
                // id. A row with no match keeps its old values.
                for (DynamicObject rowSB : billDetailsEntry) {
                    Long sourceEntryId = rowSB.getLong("sourceentryid");
                    for (DynamicObject rowCD : detailsEntry) {
                        Long entryId = rowCD.getLong("id");
                        if (entryId.equals(sourceEntryId)) {
                            rowSB.set("price", rowCD.getBigDecimal("norprice"));
                            rowSB.set("fixedamount", rowCD.getBigDecimal("norfixedamount"));

                            // For example, billing qty with norprice 10 and qty 5 gives bdamount
                            // 50. Billing fixed takes norfixedamount as it stands.
                            BigDecimal bdAmount = BigDecimal.ZERO;
                            String billing = rowSB.getString("billing");
                            if (BILLING_QTY.equals(billing)) {
                                bdAmount = rowCD.getBigDecimal("norprice")
                                        .multiply(rowSB.getBigDecimal("qty"));
                            } else if (BILLING_FIXED.equals(billing)) {
                                bdAmount = rowCD.getBigDecimal("norfixedamount");
                            }

                            rowSB.set("bdamount", bdAmount);
                            rowSB.set("bdamountstd", bdAmount.multiply(exrate));
                            //行上应扣金额、应开票金额、应开票金额（不含税）、附加税金额、扣款原币、扣款本位币、扣款原币(不含税)、扣款本位币（不含税）
                            BigDecimal deducAmt = rowSB.getBigDecimal("deducamt");
                            BigDecimal vouchAmt = bdAmount.subtract(deducAmt);
                            rowSB.set("vouchamt", vouchAmt);
                            rowSB.set("vouchamtstd", vouchAmt.multiply(exrate));
                            BigDecimal taxAmt = vouchAmt.multiply(taxRate);
                            rowSB.set("taxamount", taxAmt);
                            rowSB.set("taxamountstd", taxAmt.multiply(exrate));
                            //扣款不含税、扣款不含税本位币
                            rowSB.set("vouchnotaxamt", vouchAmt.subtract(taxAmt));
                            rowSB.set("vouchnotaxamtstd", vouchAmt.subtract(taxAmt).multiply(exrate));
                        }
                    }
                }

                // 金额汇总更新
                BigDecimal vouchAmtSum = getVouchAmtSum(bill.getDynamicObjectCollection(ENTRY_BILLDETAIL));
                BigDecimal vouchAmtSumStd = getVouchAmtStdSum(bill.getDynamicObjectCollection(ENTRY_BILLDETAIL));

                BigDecimal sdSteriamtSum = getSdSteriamtSum(bill.getDynamicObjectCollection(ENTRY_STERIDETAILS));
                BigDecimal sdSteriamtSumStd = getSdSteriamtStdSum(bill.getDynamicObjectCollection(ENTRY_STERIDETAILS));

                bill.set("billamt", vouchAmtSum);
                bill.set("billamtstd", vouchAmtSumStd);
                // Receivable equals billed total minus written-off total. For example, 45 − 10 =
                // 35, and taxamt is then 35 × 0.13 = 4.55. The std receivable uses the two std
                // sums.
                BigDecimal billrecAmt = vouchAmtSum.subtract(sdSteriamtSum);
                bill.set("billrecamt", billrecAmt);
                bill.set("billrecamtstd", vouchAmtSumStd.subtract(sdSteriamtSumStd));
                bill.set("taxamt", billrecAmt.multiply(taxRate));
                }
            } catch (Exception ex) {
                String billNo = bill.getString("billno");
                billNoStr.append(billNo).append(",");
                failIds.add(bill.getPkValue());
                log.error("共享服务账单" + billNo + "，同步结算价格异常 ", ex);
            }
        }
        // The failed bill numbers are built as "B1,B2,". The trailing comma is cut off to give
        // "[B1,B2]", followed by the notice.
        if (StringUtils.isBlank(billNoStr.toString())) {
            resultMap.put("opMsg", billNoStr.toString());
        } else {
            opMsg.append("[");
            opMsg.append(billNoStr.substring(0, billNoStr.length() - 1));
            opMsg.append("]");
            opMsg.append(ResManager.loadKDString("同步结算价格异常，请联系管理员查看日志",
                    "SlaServiceContractSynNorAmtPlugin_0", "ssc-task-opplugin"));
            resultMap.put("opMsg", opMsg.toString());
        }
        resultMap.put("failIds", failIds);
        // Saves the bills that synced in one call after the loop; a failed bill keeps its stored values.
        SaveServiceHelper.update(Arrays.stream(bills).filter(bill -> !failIds.contains(bill.getPkValue())).toArray(DynamicObject[]::new));
        return resultMap;
    }

    /**
     * Adds each row's vouchamt, starting from zero, so an empty entry gives 0.
     */
    private BigDecimal getVouchAmtSum(DynamicObjectCollection billDetailsEntry) {
        return billDetailsEntry.stream()
                .map(v -> v.getBigDecimal("vouchamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * The same sum over vouchamtstd.
     */
    private BigDecimal getVouchAmtStdSum(DynamicObjectCollection billDetailsEntry) {
        return billDetailsEntry.stream()
                .map(v -> v.getBigDecimal("vouchamtstd"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Adds each write-off row's sdsteriamt, starting from zero.
     */
    private BigDecimal getSdSteriamtSum(DynamicObjectCollection steriDetailsEntry) {
        return steriDetailsEntry.stream()
                .map(v -> v.getBigDecimal("sdsteriamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * The same sum over sdsteriamtstd.
     */
    private BigDecimal getSdSteriamtStdSum(DynamicObjectCollection steriDetailsEntry) {
        return steriDetailsEntry.stream()
                .map(v -> v.getBigDecimal("sdsteriamtstd"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
