/*
 * Checks task_tasklevel records on save so that name and priority are filled and unique within the
 * creating organization. validate derives each record's id, name, priority and organization id,
 * hands them to CommonValidateUtil with one shared buffer, and reports the collected text as one
 * error per entity. Two helpers query for an existing level by field value and organization.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.util.CommonValidateUtil;

public class TaskLevelSaveValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        setEntityKey("task_tasklevel");
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = new StringBuffer();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // The priority value must be a non-null Integer; the cast unboxes it.
            int priority = (int) dataEntity.getObjectByName("priority");
            // A null primary key becomes 0; otherwise its string form is parsed, so a non-numeric
            // key throws.
            Long id = dataEntity.getBillPkId() == null? 0L: Long.parseLong(dataEntity.getBillPkId() + "");
            String name = dataEntity.getValue("name") == null? null: dataEntity.getValue("name").toString();
            Object objSSCCenter = dataEntity.getValue("createorg");
            // 0 is passed as the organization id when createorg is empty.
            Long ssccenter = 0L;
            if(objSSCCenter != null){
                DynamicObject dySSCCenter = (DynamicObject)objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }
            CommonValidateUtil.validatePropertyIfExisted(dataEntity,"task_tasklevel", id,"name",name,"createorg",ssccenter, ResManager.loadKDString("名称不能为空；","CheckPointSaveValidatorPlugin_2" , "ssc-task-opplugin"), ResManager.loadKDString("此名称已经存在；","CheckPointSaveValidatorPlugin_3" , "ssc-task-opplugin"), errorMsg);
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_tasklevel", id, "priority", priority,"createorg",ssccenter, ResManager.loadKDString("优先级不能为空；","CheckPointSaveValidatorPlugin_5" , "ssc-task-opplugin"), ResManager.loadKDString("此优先级已经存在；","CheckPointSaveValidatorPlugin_6" , "ssc-task-opplugin"), errorMsg);
            if (errorMsg.length() > 0) {

                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                // A fresh buffer for each reported entity keeps earlier messages out of the next
                // entity's error.
                errorMsg = new StringBuffer();
            }
        }
    }
    /**
     * True when a task_tasklevel row matches filtername = isexist and sscid = sscidObj read as a
     * Long; sscidObj must print as a number.
     */
    public boolean getList(String sscid,Object sscidObj, String filtername, Object isexist) {
        ORM orm = ORM.create();
        QFilter filter = new QFilter(filtername, "=", isexist);
        QFilter filter1 = new QFilter(sscid, "=", Long.valueOf(sscidObj.toString()));
        QFilter[] filters = {filter,filter1};
        boolean isExistNumber = orm.exists("task_tasklevel", filters);
        return isExistNumber;
    }
    /**
     * Runs the same test but leaves out the record with the given id, so a record being saved
     * again does not match itself.
     */
    private boolean getListSave(String sscid,Object sscidObj, String filtername, Object isexist, long id) {

        ORM orm = ORM.create();
        QFilter filterid = new QFilter("id", "!=", id);
        QFilter filter = new QFilter(filtername, "=", isexist);
        QFilter filter1 = new QFilter(sscid, "=", Long.valueOf(sscidObj.toString()));
        QFilter[] filters = {filter, filterid, filter1};
        boolean isExistNumber = orm.exists("task_tasklevel", filters);
        return isExistNumber;
    }
}
