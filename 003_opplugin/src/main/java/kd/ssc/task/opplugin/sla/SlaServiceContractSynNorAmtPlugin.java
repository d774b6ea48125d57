/*
 * Copies the norprice and norfixedamount values from the entry rows of each bill's referenced
 * sla_contractdetails record onto the matching condetails rows, then saves the bills. The
 * validator registered here first rejects bills whose values already match. onPreparePropertys
 * loads the fields the sync reads. afterExecuteOperationTransaction runs synNorAmount and gets
 * back the failed primary keys and one combined message. It removes those keys from the
 * operation's success list and adds the message as a single error result.
 */
package kd.ssc.task.opplugin.sla;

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

public class SlaServiceContractSynNorAmtPlugin extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(SlaServiceContractSynNorAmtPlugin.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e)
    {
        // Registers the check that fails a bill when none of its matched condetails rows differs
        // from the contract details.
        e.addValidator(new SlaServiceContractSynNorAmtValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys are added so the data entities handed to later hooks carry the bill's
        // contract reference and the row fields compared and overwritten in synNorAmount.
        List<String> fields=e.getFieldKeys();
        fields.add("sourceentryid");
        fields.add("norprice");
        fields.add("norfixedamount");
        fields.add("contractdetails");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        OperationResult operationResult = this.getOperationResult();
        ValidateResultCollection collection = operationResult.getValidateResult();
        List<ValidateResult> validateResults = collection.getValidateErrors();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // The map always holds "failIds", a possibly empty list, and "opMsg", which is an empty
        // string when no bill failed.
        Map<String,Object> resultMap = synNorAmount(args.getDataEntities());
        List<Object> failIds = (List<Object>)resultMap.get("failIds");
        // Bills whose sync threw are taken out of the success list, so the operation does not
        // report them as done.
        successPkIds.removeAll(failIds);
        String opsMsg=(String) resultMap.get("opMsg");
        // An empty message means every bill synced, so no error entry is added.
        if(StringUtils.isNotEmpty(opsMsg)) {
            // One error entry with code errorcode_001 carries the bill numbers of all failed
            // bills, rather than one entry per bill.
            ValidationErrorInfo info=new ValidationErrorInfo("",null,0,0,"errorcode_001","",
                    opsMsg, ErrorLevel.Error);
            ValidateResult validateResult=new ValidateResult();
            validateResult.addErrorInfo(info);
            validateResults.add(validateResult);
        }
    }

    /**
     * Each bill is handled in its own try block, so one failure does not stop the rest. Any
     * exception marks the bill failed. The returned map feeds afterExecuteOperationTransaction.
     */
    private Map<String,Object> synNorAmount(DynamicObject[] bills) {
        Map<String,Object> resultMap=new HashMap<>();
        StringBuilder opMsg=new StringBuilder();
        List<Object>failIds=new ArrayList<>(8);
        StringBuilder billNoStr=new StringBuilder();
        for (DynamicObject bill:bills) {
            try{
                DynamicObject contractDetail = bill.getDynamicObject("contractdetails");
                // A bill with no contract details is left unchanged, but it is not counted as
                // failed and is still saved.
                if(contractDetail!=null){
                    Long cdpk=contractDetail.getLong("id");
                    // The contract details record is read by primary key through the cache helper,
                    // and its detailsentry rows supply the source values.
                    DynamicObject cdBasedata= BusinessDataServiceHelper.loadSingleFromCache(cdpk,
                            "sla_contractdetails",
                            EntityField.buildSelectField("id",
                            "norprice",
                            "norfixedamount"));
                    DynamicObjectCollection detailsEntry = cdBasedata.getDynamicObjectCollection("detailsentry");
                    DynamicObjectCollection conDetailsEntry = bill.getDynamicObjectCollection("condetails");
                    // Each condetails row is matched to the detailsentry row whose id equals its
                    // sourceentryid. A row with no match keeps its current prices.
                    for (DynamicObject rowSC:conDetailsEntry) {
                        Long sourceEntryId = rowSC.getLong("sourceentryid");
                        for (DynamicObject rowCD:detailsEntry) {
                            Long entryId = rowCD.getLong("id");
                            if(entryId.equals(sourceEntryId)) {
                                rowSC.set("norprice",rowCD.getBigDecimal("norprice"));
                                rowSC.set("norfixedamount",rowCD.getBigDecimal("norfixedamount"));
                            }
                        }
                    }
                }
            }catch (Exception ex){
                // The bill number is collected for the message, and the primary key is collected
                // so the save below and the success list both skip this bill.
                String billNo=bill.getString("billno");
                billNoStr.append(billNo).append(",");
                failIds.add(bill.getPkValue());
                log.error("共享服务合同" + billNo + "，同步结算价格异常 ",ex);
            }
        }
        // With failures on bills A and B, billNoStr is "A,B,". Dropping the last comma gives
        // "[A,B]", which is then followed by the localized text keyed
        // SlaServiceContractSynNorAmtPlugin_0.
        if(StringUtils.isBlank(billNoStr.toString())){
            resultMap.put("opMsg",opMsg.toString());
        } else {
            opMsg.append("[");
            opMsg.append(billNoStr.substring(0, billNoStr.length() - 1));
            opMsg.append("]");
            opMsg.append(ResManager.loadKDString("同步结算价格异常，请联系管理员查看日志","SlaServiceContractSynNorAmtPlugin_0","ssc-task-opplugin",new Object[0]));
            resultMap.put("opMsg",opMsg.toString());
        }
        resultMap.put("failIds",failIds);
        // Saves the bills that synced in one call; a failed bill keeps its stored values.
        SaveServiceHelper.update(Arrays.stream(bills).filter(bill -> !failIds.contains(bill.getPkValue())).toArray(DynamicObject[]::new));
        return resultMap;
    }

}
