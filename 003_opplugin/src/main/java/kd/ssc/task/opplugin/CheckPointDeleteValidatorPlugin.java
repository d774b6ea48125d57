/*
 * Stops deletion of task_checkpoint records that are still referenced by the
 * entryentitycheck.taskcheck field of task_taskbill_child. For each entity, checkBeforeDelete runs
 * the existence query. Only on a hit does getCheckPointById load the name placed in front of the
 * message. The name lookup is a separate DataSet read that is closed in a finally block.
 */
package kd.ssc.task.opplugin;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 删除时检验参考是否存在
 *
 */
public class CheckPointDeleteValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_checkpoint");
    }

    @Override
    public void validate() {
        for(ExtendedDataEntity extendedDataEntity : dataEntities){
            StringBuilder errorMsg = new StringBuilder();
            // The id is read as text and parsed, so it must hold a numeric value or Long.valueOf
            // throws NumberFormatException.
            Long id = Long.valueOf(extendedDataEntity.getObjectByName("id") + "");

            if (checkBeforeDelete(id)){
                DynamicObject checkPointInfo = getCheckPointById(id);
                // When the name lookup returns no row, errorMsg stays empty and this entity
                // passes.
                if (checkPointInfo != null) {
                    String name = (String)checkPointInfo.get("name");
                    errorMsg.append(name).append(ResManager.loadKDString("检查项被任务创建规则引用不能删除；",
                            "CheckPointDeleteValidatorPlugin_0", "ssc-task-opplugin")).append("\n\r");
                }
            }
            if (errorMsg.length() > 0) {
                addErrorMessage(extendedDataEntity,errorMsg.toString());
            }
        }
    }

    private boolean checkBeforeDelete(Long id) {
        ORM orm = ORM.create();
        QFilter qFilter = new QFilter("entryentitycheck.taskcheck", "=", id); // 必需过滤
        QFilter[] qFilters = {qFilter};
        //校验该检查项是否被任务创建规则引用
        boolean isExist = orm.exists("task_taskbill_child", qFilters);

        return isExist;
    }

    private DynamicObject getCheckPointById(Long id) {
        DynamicObject checkPointInfo = null;
        QFilter qFilter = new QFilter("id", "=", id); // 必需过滤
        QFilter[] qFilters = {qFilter};
        ORM orm = ORM.create();
        DataSet dataSet = null;
        try {
            // Only name and description are read. The first row is used and any further rows are
            // ignored.
            dataSet = orm.queryDataSet("checkpoint", "task_checkpoint", "name,description", qFilters);
            DynamicObjectCollection dynamicObjects = orm.toPlainDynamicObjectCollection(dataSet);
            if (dynamicObjects.size() > 0){
                checkPointInfo = dynamicObjects.get(0);
            }
        } finally {
        	// Closing in finally releases the DataSet even if the conversion above throws.
        	if (dataSet != null) {
        		dataSet.close();
			}
        }

        return checkPointInfo;
    }
}
