/*
 * Requires each saved task_paramcontrol record to have a parameter name that no other record
 * already uses. For every entity a buffer collects messages, each ending in a newline and carriage
 * return. The uniqueness query runs only after CommonValidateUtil.nullValidateAndTip returns true,
 * and any text left in the buffer becomes one error for that entity.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.util.CommonValidateUtil;

public class TaskParamControlSaveValidator extends AbstractValidator {
	
	private static final String ENTITY_TASKPARAMCONTROL = "task_paramcontrol";

	@Override
    public void initializeConfiguration(){
        super.initializeConfiguration();
        setEntityKey(ENTITY_TASKPARAMCONTROL);
    }
    @Override
    public void validate(){
    	StringBuffer errorMsg = null;
        for(ExtendedDataEntity dataEntity : this.dataEntities){
        	// A new buffer is created for each entity so one record's messages never reach the
        	// next.
        	errorMsg = new StringBuffer();
            String name = dataEntity.getValue("paramname") == null? null: dataEntity.getValue("paramname").toString();
            if(CommonValidateUtil.nullValidateAndTip(dataEntity, "paramname", ResManager.loadKDString("参数名不能为空；","TaskParamControlSaveValidator_0" , "ssc-task-opplugin") + "\n\r", errorMsg)) {
                Object billId = dataEntity.getBillPkId();
                // A null or zero primary key marks a record not yet saved, so every stored row
                // counts as a clash; otherwise the record's own id is excluded so saving it again
                // does not clash with itself.
                if(billId == null || Long.parseLong(billId.toString()) == 0L) {
                    if(getList("paramname", name)){
                        errorMsg.append(ResManager.loadKDString("此参数名已经存在；","TaskParamControlSaveValidator_1" , "ssc-task-opplugin")).append("\n\r");
                    }
                } else {
                    if(getListSave("paramname", name, Long.valueOf(billId.toString()))){
                        errorMsg.append(ResManager.loadKDString("此参数名已经存在；","TaskParamControlSaveValidator_1" , "ssc-task-opplugin")).append("\n\r");
                    }
                }
            }

            if(errorMsg.length() > 0) {
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }

    }
    /**
     * True when any task_paramcontrol row has filtername equal to isexist.
     */
    public boolean getList(String filtername, String isexist) {
        ORM orm = ORM.create();
        QFilter filter = new QFilter(filtername, "=", isexist);
        QFilter[] filters = {filter};
        boolean isExistNumber = orm.exists(ENTITY_TASKPARAMCONTROL, filters);
        return isExistNumber;
    }

    /**
     * Works like getList but ignores the row with the given id.
     */
    private boolean getListSave(String filtername, String isexist, Long id) {

        ORM orm = ORM.create();
        QFilter filterid = new QFilter("id", "!=", id);
        QFilter filter = new QFilter(filtername, "=", isexist);
        QFilter[] filters = {filter, filterid};
        boolean isExistNumber = orm.exists(ENTITY_TASKPARAMCONTROL, filters);
        return isExistNumber;
    }
}
