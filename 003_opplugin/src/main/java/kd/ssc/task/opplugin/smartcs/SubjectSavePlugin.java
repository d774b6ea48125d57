/*
 * Keeps knowledge subjects in step with the AI service when they are saved. It registers
 * SubjectSaveValidator and loads the fields the sync reads. Before the transaction it records the
 * pks of valid records loaded from the database. Inside the transaction, each record flagged as a
 * subject is either updated in the AI service using its stored AI id or added there, with the
 * returned id stored back. A failing record is dropped from the save, gets an error and is logged.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.smartcs.enums.ExcpStateEnum;
import kd.ssc.smartcs.result.SubjectResult;
import kd.ssc.smartcs.util.AIMetaDataSynchrnizedUtil;
import kd.ssc.smartcs.util.ExceptionHandler;
import kd.ssc.task.opplugin.smartcs.util.ErrorMsgBuilder;

public class SubjectSavePlugin extends AbstractOperationServicePlugIn {

    private static final String AREA = "area";
    private static final String IS_SUBJECT = "subject";
    private static final String SUBJECT_NUMBER = "subjectnum";
    private static final String AI_SUBJECT_ID = "aisubjectid";
    private static final String SUBJECT_NAME = "name";

    /**
     * Shared between the two phases: filled in beforeExecuteOperationTransaction and read in
     * syncEachSubject, so the update-or-add choice depends on that phase running first.
     */
    private Set<Long> updateDataIds = new HashSet<>(1);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fields = e.getFieldKeys();
        fields.add(AREA);
        fields.add(IS_SUBJECT);
        fields.add(SUBJECT_NUMBER);
        fields.add(AI_SUBJECT_ID);
        fields.add(SUBJECT_NAME);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SubjectSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // When this option variable is present, no ids are recorded, so every subject record goes
        // down the add branch.
        if (getOption().containsVariable(AreaTotalSyncPlugin.NOT_UPDATE)) {
            return;
        }
        List<ExtendedDataEntity> datas = e.getValidExtDataEntities();
        for (ExtendedDataEntity data : datas) {
            // Records read from the database are existing subjects to update. Records not from the
            // database are new and will be added.
            boolean updateObj = data.getDataEntity().getDataEntityState().getFromDatabase();
            if (updateObj) {
                updateDataIds.add((Long) data.getDataEntity().getPkValue());
            }
        }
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
                syncEachSubject(dyo);
            } catch (Exception ex) {
                continueSaveDynList.remove(dyo);
                operationResult.addErrorInfo(ErrorMsgBuilder.buildErrMessage(dyo, ex
                        , ResManager.loadKDString("知识类目同步", "SubjectSavePlugin_2", "ssc-task-opplugin")));
                ExceptionHandler.saveErrLog(dyo.getDataEntityType().getName(), dyo.getPkValue(), ex);
            }
        }
        // Only records whose sync finished without an exception continue to the save.
        e.setDataEntities(continueSaveDynList.toArray(new DynamicObject[0]));
    }

    private void syncEachSubject(DynamicObject dyo) {
        // Records not flagged as subjects pass through unchanged.
        boolean isSubject = subject(dyo);
        if (isSubject) {
            Long id = (Long) dyo.getPkValue();
            long aiSubjectId = dyo.getLong(AI_SUBJECT_ID);
            // The local area id is turned into the AI area id, which both the add and the update
            // call need.
            Long areaId = getAIAreaId(getAreaId(dyo));
            // Concatenating with "" turns a null name into the text "null".
            String name = dyo.getString(SUBJECT_NAME) + "";
            String number = dyo.getString("number");
            if (updateDataIds.contains(id)) {
                // An existing record must already carry an AI subject id. For example, pk 5 with
                // aisubjectid 0 throws DataOutOfSync, while aisubjectid 77 leads to an update of
                // subject 77.
                if (aiSubjectId == 0) {
                    ErrorCode code = new ErrorCode(ExcpStateEnum.DataOutOfSync.getValue(),
                            ResManager.loadKDString("更新类目时，无法获得AI类目id", "SubjectSavePlugin_0", "ssc-task-opplugin"));
                    throw new KDException(code);
                }
                AIMetaDataSynchrnizedUtil.updateSubject(aiSubjectId, areaId, name, number);
            } else {
                //新增
                SubjectResult result = AIMetaDataSynchrnizedUtil.addSubject(areaId, name, number);
                // The id returned by the AI service is written into aisubjectid, which the update
                // branch needs to be non-zero on later saves.
                dyo.set(AI_SUBJECT_ID, result.getId());
            }
        }
    }

    /**
     * 获取所属领域id（AI）.
     * 新增或者更新类目的时候，同步操作要求该领域id。
     * @return java.lang.Long
     */
    private Long getAIAreaId(Long areaId) {
        // Looks up the local area by id and reads its aiareaid. A missing area or a zero AI id
        // throws DataOutOfSync with the local id in the message.
        QFilter qFilter = new QFilter("id", "=", areaId);
        DynamicObject area = QueryServiceHelper.queryOne("som_knowledge_area",
                "aiareaid", new QFilter[] {qFilter});
        if(area == null || area.getLong("aiareaid") == 0) {
            ErrorCode code = new ErrorCode(ExcpStateEnum.DataOutOfSync.getValue(),
                String.format(ResManager.loadKDString("新增或更新科目时未获得所属领域id（AI），所属苍穹领域id为：%s",
                    "SubjectSavePlugin_1", "ssc-task-opplugin"), areaId));
            throw new KDException(code);
        }
        return  area.getLong("aiareaid");
    }

    private Long getAreaId(DynamicObject dyo) {
        Object value = dyo.get(AREA);
        // The area field may hold a loaded reference object or a raw id; either way the result is
        // cast to Long.
        if (value instanceof DynamicObject) {
            return (Long)((DynamicObject)value).getPkValue();
        } else {
            return (Long)value;
        }
    }

    private boolean subject(DynamicObject dyo) {
        return dyo.getBoolean(IS_SUBJECT);
    }
}
