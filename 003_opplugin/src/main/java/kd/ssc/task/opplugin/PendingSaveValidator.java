/*
 * Validates task_pendingreason entities before save. For each entity it reads the key, name,
 * number and the id of the createorg reference. It passes number and then name, together with
 * createorg and that id, to CommonValidateUtil.validatePropertyIfExisted, each with an empty-value
 * message and an already-exists message. Both calls append into one shared buffer, so an entity
 * with several problems gets a single combined error.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

public class PendingSaveValidator extends AbstractValidator {


	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		this.setEntityKey("task_pendingreason");
	}

	@Override
	public void validate() {

		
		// One buffer is reused across entities and is replaced only after an entity produces
		// errors.
		StringBuffer errorMsg = new StringBuffer();
		// 循环处理每个单据
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			
			// An unsaved entity with no key yet gets id 0.
			Long id = dataEntity.getBillPkId()==null ? 0 : Long.parseLong(dataEntity.getBillPkId().toString());
			//名称属性
			String name = dataEntity.getValue("name")==null ? null : dataEntity.getValue("name").toString();
			//编码属性
			String number = dataEntity.getValue("number")==null ? null : dataEntity.getValue("number").toString();
			//共享中心属性
			DynamicObject ssccenterDynObj = (DynamicObject) dataEntity.getValue("createorg");
			// A missing createorg reference gives id 0, not null.
			Long sscid = ssccenterDynObj==null ? 0 : ssccenterDynObj.getLong("id");

			//编码判断
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_pendingreason", id,
					"number",number,"createorg",sscid,
					//编码不能为空
					ResManager.loadKDString("编码不能为空；",
							"WithdrawalSaveValidator_0", "ssc-task-opplugin", new Object[0]),
					//此编码已经存在
					ResManager.loadKDString("此编码已经存在；",
							"WithdrawalSaveValidator_1", "ssc-task-opplugin", new Object[0]),
							errorMsg);
	
			//名称判断
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_pendingreason", id,
					"name",name,"createorg",sscid,
					//名称不能为空
					ResManager.loadKDString("名称不能为空；",
							"WithdrawalSaveValidator_2", "ssc-task-opplugin", new Object[0]),
					//此名称已经存在
					ResManager.loadKDString("此名称已经存在；",
							"WithdrawalSaveValidator_3", "ssc-task-opplugin", new Object[0]),
							errorMsg);
			
			// The combined text goes through replaceEnding and is reported as an Error. The buffer
			// is then replaced, so the next entity starts empty and does not inherit these
			// messages.
			if(errorMsg.length() >0) {
				this.addMessage(dataEntity,CommonValidateUtil.replaceEnding(errorMsg.toString()),ErrorLevel.Error);
				//重置错误消息为空
				errorMsg = new StringBuffer();
			}			
		}	
	}

}
