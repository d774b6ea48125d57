/*
 * After the operation's transaction, creates or updates a source integration object for each bill
 * that passed validation. It builds the object from the bill's synced target object, then stores
 * the saved source object's id in the bill's sourceid. A bill whose target object cannot be
 * loaded, or whose build or save throws, is removed from the success ids and gets its own error
 * result, and processing continues with the next bill. The updated bills are saved together at the
 * end; if that save fails, the bill numbers are logged and the error is rethrown.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.business.workbill.WorkBillCommonHelper;
import kd.ssc.workbill.util.ISCUtil;

/**
 * 共享工单管理--生成集成对象操作
 */
public class GenIscObjectPlugin extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(GenIscObjectPlugin.class);
    // 集成对象实体
    private static final String ISC_METADATA_SCHEMA = "isc_metadata_schema";
    // 无效属性字段
    private static final HashSet<String> excludeProps = new HashSet<String>() {
        {
            // getSourceObjectData compares these names with each prop_name in the target object's
            // prop_entryentity and drops the matching rows before the build.
            add("sourcebilltype");
            add("billstatus");
            add("linkconfig");
            add("sourcebillid");
            add("extparam");
            add("extparam_tag");
            add("flownumber");
        }
    };

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Registers the field and uniqueness checks for this operation.
        GenIscObjectValidatorPlugin validator = new GenIscObjectValidatorPlugin();
        e.addValidator(validator);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperationResult operationResult = getOperationResult();
        ValidateResultCollection collection = operationResult.getValidateResult();
        List<ValidateResult> validateResults = collection.getValidateErrors();
        // Later steps remove failed bills from successPkIds and append their errors to
        // validateResults.
        List<Object> successPkIds = operationResult.getSuccessPkIds();

        List<DynamicObject> genISCObjData = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            // Only bills still listed as successful are processed.
            if (successPkIds.contains(data.getPkValue())) {
                long targetId = data.getLong("targetid");
                // targetid holds the id that SynIscObjectPlugin stored after syncing; without a
                // loadable target object there is nothing to copy properties from.
                DynamicObject targetISCObject = BusinessDataServiceHelper.loadSingle(targetId, ISC_METADATA_SCHEMA);
                if (targetISCObject == null) {
                    successPkIds.remove(data.getPkValue());

                    ValidationErrorInfo info = new ValidationErrorInfo("", data.getPkValue(), 0, 0,
                            "errorcode_001", "", ResManager.loadKDString("未同步目标对象，请先同步目标对象。", "GenIscObjectPlugin_0", "ssc-task-opplugin", new Object[0]), ErrorLevel.Error);

                    ValidateResult validateResult = new ValidateResult();
                    validateResult.addErrorInfo(info);
                    validateResults.add(validateResult);
                } else {
                    long sourceId = data.getLong("sourceid");
                    DynamicObject sourceISCObject;
                    // When the bill has a nonzero sourceid that still exists, that object is
                    // loaded and overwritten. A nonzero id that no longer exists, or an id of 0,
                    // starts a new object.
                    if (sourceId != 0) {
                        if (QueryServiceHelper.exists(ISC_METADATA_SCHEMA, sourceId)) {
                            sourceISCObject = BusinessDataServiceHelper.loadSingle(sourceId, ISC_METADATA_SCHEMA);
                        } else {
                            sourceISCObject = BusinessDataServiceHelper.newDynamicObject(ISC_METADATA_SCHEMA);
                        }
                    } else if (sourceId == 0) {
                        sourceISCObject = BusinessDataServiceHelper.newDynamicObject(ISC_METADATA_SCHEMA);
                    } else {
                        continue;
                    }
                    try {
                        // 构建集成对象数据
                        List<DynamicObject> sourceISCObjectList = getSourceObjectData(targetISCObject, sourceISCObject, data);
                        // The build may return several objects, and they are saved in one call
                        // before the bill itself is changed.
                        DynamicObject[] entities = (DynamicObject[]) SaveServiceHelper.save(sourceISCObjectList.toArray(new DynamicObject[0]));
                        if (entities.length > 0) {
                            String sourceNumber = data.getString("source_number");
                            // The main object is the saved entity whose number equals the bill's
                            // source_number. For example, with source_number WB01, the entity
                            // numbered WB01 supplies the new sourceid.
                            List<DynamicObject> mainISC = Arrays.stream(entities).filter(en -> sourceNumber.equals(en.getString("number"))).collect(Collectors.toList());
                            if (mainISC.size() > 0) {
                                data.set("sourceid", mainISC.get(0).getPkValue());
                            }
                        }
                        // The bill is queued for the final save only after its source objects were
                        // saved.
                        genISCObjData.add(data);
                    } catch (Exception exception) {
                        log.error("GenIscObjectPlugin生成集成对象失败：" + exception.getMessage(), exception);
                        // A failure affects only this bill; the loop goes on with the remaining
                        // bills.
                        successPkIds.remove(data.getPkValue());

                        ValidationErrorInfo info = new ValidationErrorInfo("", data.getPkValue(), 0, 0,
                                "errorcode_001", "", ResManager.loadKDString("生成集成对象失败，请重试。", "GenIscObjectPlugin_1", "ssc-task-opplugin", new Object[0]), ErrorLevel.Error);

                        ValidateResult validateResult = new ValidateResult();
                        validateResult.addErrorInfo(info);
                        validateResults.add(validateResult);
                    }
                }
            }
        }
        try {
            // All updated bills are written in one save. Their source objects were already saved,
            // so a failure here leaves those objects without the id written back.
            SaveServiceHelper.save(genISCObjData.toArray(genISCObjData.toArray(new DynamicObject[0])));
        } catch (Throwable throwable) {
            String numbers = genISCObjData.stream().map(dyo -> dyo.getString("number")).collect(Collectors.joining(","));
            log.error("genISCObjData生成集成对象成功，但回写共享工单管理-源集成对象id失败，失败工单编码：" + numbers, throwable);
            throw new RuntimeException(throwable);
        }
    }

    private List<DynamicObject> getSourceObjectData(DynamicObject targetObject, DynamicObject sourceObject, DynamicObject workBillData) {
        // group is the id of the bill's source_datas reference. The source object also takes the
        // bill's number and name.
        long group = workBillData.getLong("source_datas.id");
        String sourceNumber = workBillData.getString("source_number");
        String sourceName = workBillData.getString("source_name");
        sourceObject.set("group", group);
        sourceObject.set("number", sourceNumber);
        sourceObject.set("name", sourceName);
        // Base info is set only when the object has no creator id yet, so a reloaded existing
        // object keeps its original base info.
        if (sourceObject.getLong("creator.id") == 0) {
            // 设置集成对象基础信息
            ISCUtil.setISCObjectBaseInfo(sourceObject, "STRUCT");
        }

        String isvPrefix = WorkBillCommonHelper.getIsvPrefix();
        DynamicObjectCollection entryentity = targetObject.getDynamicObjectCollection("prop_entryentity");
        // 排除固定属性字段
        entryentity.removeIf(p -> excludeProps.contains(p.getString("prop_name")));

        // 构建isc元数据模型
        return ISCUtil.buildISCObject(targetObject, sourceObject, group, sourceNumber, isvPrefix);
    }
}
