/*
 * Deletes each knowledge area's counterpart on the AI side before the local delete. Any area whose
 * AI deletion throws a KDException is dropped from the operation, with an error recorded and a log
 * entry written for it.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDException;
import kd.ssc.smartcs.util.AIMetaDataSynchrnizedUtil;
import kd.ssc.smartcs.util.ExceptionHandler;
import kd.ssc.task.opplugin.smartcs.util.ErrorMsgBuilder;

/**
 * @Description 知识领域删除插件
 */
public class AreaDeletePlugin extends AbstractOperationServicePlugIn {
    private static final String AI_AREA_ID = "aiareaid";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads aiareaid so the transaction step can read it.
        e.getFieldKeys().add(AreaDeletePlugin.AI_AREA_ID);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] deleteSuccessDyn = e.getDataEntities();
        // With no entities selected there is nothing to sync.
        if (deleteSuccessDyn == null || deleteSuccessDyn.length == 0) {
            return;
        }
        List<DynamicObject> continueDelDynList = new ArrayList<>(Arrays.asList(deleteSuccessDyn));
        for (DynamicObject dyo : deleteSuccessDyn) {
            try {
                // One call per area, so one failure does not stop the rest; e.g. if the second of
                // three areas throws, the first and third continue to be deleted.
                AIMetaDataSynchrnizedUtil.deleteAreaForBatching(Collections.singletonList(dyo.getLong(AreaDeletePlugin.AI_AREA_ID)));
            } catch (KDException ex) {
                continueDelDynList.remove(dyo);
                operationResult.addErrorInfo(ErrorMsgBuilder.buildErrMessage(dyo, ex,
                        ResManager.loadKDString("知识领域删除", "", "", new Object[0])));
                ExceptionHandler.saveErrLog(dyo.getDataEntityType().getName(), dyo.getPkValue(), ex);
            }
        }
        // Replacing the entities limits the local delete to the areas whose AI deletion succeeded.
        e.setDataEntities(continueDelDynList.toArray(new DynamicObject[0]));
    }
}
