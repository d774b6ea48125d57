/*
 * Syncs each work bill's target data into an integration object by calling the syncMetaData
 * service and stores the returned id in the bill's targetid. Before the transaction, bills with an
 * empty number, or whose number fails MetadataDao.checkNumber, are dropped; if none remain, the
 * operation is cancelled. After the transaction, each successful bill is synced on its own, and a
 * failure removes that bill from the success ids and adds an error result. The bills that synced
 * are saved in a new transaction; on failure their numbers are logged and the error is rethrown.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 共享工单管理--同步集成对象操作
 */
public class SynIscObjectPlugin extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(SynIscObjectPlugin.class);
    private static final String ISC_ENTITY_TYPE = "ENTITY";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        SynIscObjectValidatorPlugin validator = new SynIscObjectValidatorPlugin();
        e.addValidator(validator);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<ExtendedDataEntity> passDataEntitys = new ArrayList<>();
        // Collects the entities that pass entityValidate, then refills the same valid list with
        // only those, so rejected bills skip the rest of the operation.
        for (ExtendedDataEntity dataEntity : e.getValidExtDataEntities()) {
            if (entityValidate(dataEntity)) {
                passDataEntitys.add(dataEntity);
            }
        }
        e.getValidExtDataEntities().clear();
        if (passDataEntitys.isEmpty()) {
            // With no bill left, the operation is cancelled instead of running on an empty list.
            e.cancel = true;
        } else {
            e.getValidExtDataEntities().addAll(passDataEntitys);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        OperationResult operationResult = getOperationResult();
        ValidateResultCollection collection = operationResult.getValidateResult();
        List<ValidateResult> validateResults = collection.getValidateErrors();
        List<Object> successPkIds = operationResult.getSuccessPkIds();

        List<DynamicObject> synISCObjData = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            // 只对校验成功的单据进行操作
            if (successPkIds.contains(data.getPkValue())) {
                String entityNumber = data.getString("number");
                // The target data's number, the ENTITY type and the bill number are passed in that
                // order to the service.
                String dataNumber = data.getDynamicObject("target_datas").getString("number");
                try {
                    // 调用集成服务插件接口将对象生成到集成
                    Object id = DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService",
                            "syncMetaData", new Object[]{dataNumber, ISC_ENTITY_TYPE, entityNumber});
                    // GenIscObjectPlugin later loads the target object by this id.
                    data.set("targetid", id);
                    synISCObjData.add(data);
                } catch (Exception exception) {
                    String exceptionMessage = exception.getMessage();
                    log.error("SynIscObjectPlugin同步集成对象失败：" + exceptionMessage, exception);
                    String message;
                    // A message that starts with the localized text loaded for
                    // SynIscObjectPlugin_3 is shown to the user as-is. Any other failure is shown
                    // as a generic retry message.
                    if (exceptionMessage != null && exceptionMessage.startsWith(ResManager.loadKDString("数据源",
                            "SynIscObjectPlugin_3",
                            "ssc-task-opplugin", new Object[0]))) {
                        message = exceptionMessage;
                    } else {
                        message = ResManager.loadKDString("同步集成对象失败，请重试。",
                                "SynIscObjectPlugin_0", "ssc-task-opplugin", new Object[0]);
                    }
                    successPkIds.remove(data.getPkValue());
                    ValidationErrorInfo info = new ValidationErrorInfo("", data.getPkValue(), 0, 0,
                            "errorcode_001", "", message, ErrorLevel.Error);

                    ValidateResult validateResult = new ValidateResult();
                    validateResult.addErrorInfo(info);
                    validateResults.add(validateResult);

                }
            }
        }
        try {
            // The write-back runs in its own new transaction, separate from the operation's
            // transaction.
            TXHandle t = TX.requiresNew("SynIscObjectPlugin");
            Throwable primaryError = null;
            // If closing the handle fails while the save is already failing, the close error is
            // added as suppressed, so the save error stays the one reported.
            try {
                // Saves all bills that synced in one call; bills whose sync failed are not in the
                // list.
                SaveServiceHelper.save(synISCObjData.toArray(synISCObjData.toArray(new DynamicObject[0])));
            } catch (Throwable saveError) {
                primaryError = saveError;
                throw saveError;
            } finally {
                if (t != null) {
                    if (primaryError != null) {
                        try {
                            t.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        t.close();
                    }
                }
            }
        } catch (Throwable throwable) {
            // Logs the numbers of the bills whose new targetid was not stored, then rethrows so
            // the operation fails.
            String numbers = synISCObjData.stream().map(dyo -> dyo.getString("number")).collect(Collectors.joining(","));
            log.error("SynIscObjectPlugin同步集成对象成功，但回写共享工单管理-集成对象id失败，失败工单编码：" + numbers, throwable);
            throw new RuntimeException(throwable);
        }
    }

    // 校验工单是否已生成单据实体
    private boolean entityValidate(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        String number = data.getString("number");
        // An empty number rejects the bill without adding any message.
        if (number.isEmpty()) {
            return false;
        } else if (!MetadataDao.checkNumber(number)) {
            ValidationErrorInfo errInfo = new ValidationErrorInfo("", dataEntity, "",
                    ResManager.loadKDString("是否生成实体检查", "SynIscObjectPlugin_1",
                            "ssc-task-opplugin", new Object[0]),
                    ResManager.loadKDString("共享工单未生成单据实体，取消“同步集成对象”操作",
                            "SynIscObjectPlugin_2",
                            "ssc-task-opplugin", new Object[0]),
                    ErrorLevel.Error);
            this.getOperationResult().addErrorInfo(errInfo);
            return false;
        }
        return true;
    }
}
