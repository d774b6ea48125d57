/*
 * Blocks deleting task_tasklevel records that are stored as system presets. For each entity in the
 * batch, validate reads the ispresets flag from the database by primary key and adds a localized
 * error when it is set, so the check uses the saved value. A helper tests whether any
 * task_taskbill_child record still refers to a given level through entryentitylevel.priority.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;

public class TaskLevelDeleteValidatorPlugin extends AbstractValidator {

    /**
     * Maps the priority and ispresets property keys to their localized display labels; the
     * instance initializer below fills it for each validator instance.
     */
    protected Map<String, String> notNullEntryTripPropMap = new HashMap<String, String>();
    {
        notNullEntryTripPropMap.put("priority", ResManager.loadKDString("优先级", "TaskLevelDeleteValidatorPlugin_0",
                "ssc-task-opplugin"));
        notNullEntryTripPropMap.put("ispresets", ResManager.loadKDString("系统预设", "TaskLevelDeleteValidatorPlugin_1",
                "ssc-task-opplugin"));
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        setEntityKey("task_tasklevel");
    }

    @Override
    public void validate() {
        Set<String> notNullKeySet = notNullEntryTripPropMap.keySet();
        StringBuilder errorMsg = new StringBuilder();
        ORM orm = ORM.create();

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // The primary key must be a non-null Long; the cast unboxes it and throws otherwise.
            long billID = (long) dataEntity.getBillPkId();
            QFilter filter = new QFilter("id", "=", billID);
            QFilter[] filters = {filter};
            DataSet ds = orm.queryDataSet("task", "task_tasklevel", "ispresets", filters);
            try {
                DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(ds, "task_tasklevel");
                for (DynamicObject dynamicObject : collection) {
                    boolean ispresets = dynamicObject.getBoolean("ispresets");
                    if (ispresets) {
                        addMessage(dataEntity, ResManager.loadKDString("系统预置任务优先级不能删除！",
                                "TaskLevelDeleteValidatorPlugin_2", "ssc-task-opplugin"), ErrorLevel.Error);
                    }
                }
            } finally {
                // Closing in finally releases the data set even when converting it throws.
                ds.close();
            }
        }
    }

    /**
     * Returns true when at least one task_taskbill_child row has this id as its
     * entryentitylevel.priority value.
     */
    private boolean getListDelete(Long id) {  
        ORM orm = ORM.create();  
        QFilter filter = new QFilter("entryentitylevel.priority", "=", id);
        QFilter[] filters = {filter};
        boolean isExist = orm.exists("task_taskbill_child", filters);
        return isExist;
    }
}
