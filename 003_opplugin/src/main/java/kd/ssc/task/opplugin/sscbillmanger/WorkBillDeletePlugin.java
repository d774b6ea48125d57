/*
 * Runs the delete operation for work bills. It loads the panel and field properties the deletion
 * needs and registers WorkBillDeleteValidator. Inside the transaction it tries to remove each
 * bill's form metadata through BillFormModelBuilder. Only bills whose metadata removal reports
 * success continue through the delete. Bills that fail are reported as validation errors on the
 * operation result, using the message the builder returned.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.task.business.workbill.ExtAppUtil;
import kd.ssc.task.business.workbill.WorkBillConfigDTO;
import kd.ssc.task.business.workbill.builder.BillFormModelBuilder;
import kd.ssc.task.business.workbill.builder.WorkBillConfigDTOBuilder;

public class WorkBillDeletePlugin extends AbstractOperationServicePlugIn {

    private static final String bizUnitId = "2O+0I8AANUD9";


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the panel and field properties to the loaded data, so that the bills passed to
        // beginOperationTransaction carry them into WorkBillConfigDTOBuilder.
        super.onPreparePropertys(e);
        e.getFieldKeys().add("pnumber");
        e.getFieldKeys().add("ptype");
        e.getFieldKeys().add("pcheckmeta");
        e.getFieldKeys().add("entityid");
        e.getFieldKeys().add("panelid");
        e.getFieldKeys().add("pname");
        e.getFieldKeys().add("entryentity.seq");
        e.getFieldKeys().add("subentryentity.seq");
        e.getFieldKeys().add("pisvisible");
        e.getFieldKeys().add("fieldtype");
        e.getFieldKeys().add("fieldpropertyjson_tag");
        e.getFieldKeys().add("fcheckmeta");
        e.getFieldKeys().add("fieldnumber");
        e.getFieldKeys().add("fieldname");
        e.getFieldKeys().add("isvisible");
        e.getFieldKeys().add("ismust");
        e.getFieldKeys().add("ispreset");
        e.getFieldKeys().add("fieldapid");
    }

    private static final Log log = LogFactory.getLog(WorkBillDefineSavePlugin.class);

    /**
     * 只删除能够删除元数据的工单
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        List<DynamicObject> successDataEntities = new ArrayList<>(dataEntities.length);

        // 只删除能够删除元数据的工单
        ValidateResultCollection validateResultCollection = this.getOperationResult().getValidateResult();
        List<ValidateResult> validateResults = validateResultCollection.getValidateErrors();
        for (DynamicObject workBill : dataEntities) {
            // getExtBizAppId runs a query on each loop pass, so the app lookup repeats once per
            // bill.
            WorkBillConfigDTO billConfig = WorkBillConfigDTOBuilder.createWorkBillConfigDTO(getExtBizAppId(), workBill);
            Map<String, Object> delResult = new BillFormModelBuilder(billConfig).deleteBillFormModel();
            // A null result neither keeps the bill nor reports it, so that bill is dropped from
            // the delete without a message.
            if (delResult != null) {
                boolean success = (Boolean) delResult.get("success");
                if (success) {
                    successDataEntities.add(workBill);
                } else {
                    String workBillName = workBill.getString("name");
                    // Error info keyed by the bill's name and primary key, with code
                    // "errorcode_001" and the builder's message prefixed by the bill name.
                    ValidationErrorInfo info = new ValidationErrorInfo(workBillName, workBill.getPkValue(), 0, 0, "errorcode_001", "", workBillName + "：" + delResult.get("message"), ErrorLevel.Error);
                    ValidateResult validateResult = new ValidateResult();
                    validateResult.addErrorInfo(info);
                    validateResults.add(validateResult);
                }
            }
        }
        DynamicObject[] successDynamicObjectArray = successDataEntities.toArray(new DynamicObject[successDataEntities.size()]);
        // Replacing the entity array limits the rest of the delete to bills whose metadata was
        // removed.
        e.setDataEntities(successDynamicObjectArray);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new WorkBillDeleteValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {



    }


    /**
     * Loads the business app numbered "ssc" and resolves its extension app from the app's cloud id
     * and id via ExtAppUtil.
     */
    private String getExtBizAppId() {
        QFilter numberFilter = new QFilter("number", "=", "ssc");
        DynamicObject metaInfo = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp",
                "fid,bizcloud,number", new QFilter[]{numberFilter});
        String bizCloudId = metaInfo.getString("bizcloud");
        String bizAppId = metaInfo.getString("id");
        return ExtAppUtil.getExtApp(bizCloudId, bizAppId);
    }
}
