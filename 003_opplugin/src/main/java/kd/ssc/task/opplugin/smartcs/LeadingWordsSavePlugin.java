/*
 * During the save transaction, sends the leading-word names in each saved record's entry rows to
 * the AI metadata sync utility. A record whose sync throws is removed from the entities that
 * continue to be saved, gets an error in the operation result and is logged, while the other
 * records go on. onPreparePropertys asks for the entry collection so the sync step can read its
 * rows.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.ssc.smartcs.util.AIMetaDataSynchrnizedUtil;
import kd.ssc.smartcs.util.ExceptionHandler;
import kd.ssc.task.opplugin.smartcs.util.ErrorMsgBuilder;

public class LeadingWordsSavePlugin extends AbstractOperationServicePlugIn {
    // 引导语单据体标识
    private static final String ENTRY = "entryentity";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fields = e.getFieldKeys();
        // Without this key the framework is not asked to load the entry rows that
        // synLeadingWords4Each reads.
        fields.add(ENTRY);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] saveSuccessDyn = e.getDataEntities();
        if (saveSuccessDyn == null || saveSuccessDyn.length == 0) {
            return;
        }
        // A separate list is used so failing records can be removed while the original array is
        // being iterated.
        List<DynamicObject> continueSaveDynList = new ArrayList<>(Arrays.asList(saveSuccessDyn));
        for (DynamicObject dyo : saveSuccessDyn) {
            try {
                synLeadingWords4Each(dyo);
            } catch (Exception ex) {
                continueSaveDynList.remove(dyo);
                operationResult.addErrorInfo(ErrorMsgBuilder.buildErrMessage(dyo, ex
                        , ResManager.loadKDString("引导语同步", "", "")));
                // The log entry is keyed by the first record's entity type name and the failing
                // record's pk.
                ExceptionHandler.saveErrLog(saveSuccessDyn[0].getDataEntityType().getName()
                        , dyo.getPkValue(), ex);
            }
        }
        // Only records whose sync finished without an exception continue to the save.
        e.setDataEntities(continueSaveDynList.toArray(new DynamicObject[0]));
    }

    /**
     * 把单据体中的所有引导语同步保存起来
     */
    private void synLeadingWords4Each(DynamicObject dyo) {
        // A record with no entry rows sends nothing. Otherwise the names are collected in row
        // order, blanks and nulls included, and sent in one call.
        DynamicObjectCollection entrys = dyo.getDynamicObjectCollection(ENTRY);
        if (entrys == null || entrys.isEmpty()) {
            return;
        }
        List<String> leadingWords = new ArrayList<>(6);
        for (DynamicObject entry : entrys) {
            String name = entry.getString("leadname");
            leadingWords.add(name);
        }
        AIMetaDataSynchrnizedUtil.saveAllLeadingWords(leadingWords);
    }
}
