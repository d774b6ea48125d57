/*
 * Validates task_sscunitlist entities by passing each one to ValidateUtil.fieldExits for the
 * number field, with an empty-number message and this validator as arguments.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.ssc.task.opplugin.util.AbstractValidatorOWR;
import kd.ssc.task.opplugin.util.ValidateUtil;

public class SscunitEditSaveValidatorPlugin extends AbstractValidatorOWR {


	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		// Binds the validator to the task_sscunitlist entity; the number check uses the same key.
		this.setEntityKey("task_sscunitlist");
	}
	
	@Override
	public void validate() {
		// 循环处理每个单据
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {

			//编码判断
			ValidateUtil.fieldExits(dataEntity, "task_sscunitlist", "number",
			//编码不能为空
			ResManager.loadKDString("编码不能为空；",
					"SscunitEditSaveValidatorPlugin_0", "ssc-task-opplugin", new Object[0])+"\n\r", this);	
			
		}
		
	}

}
