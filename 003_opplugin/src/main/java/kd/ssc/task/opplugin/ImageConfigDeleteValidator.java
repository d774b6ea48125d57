package kd.ssc.task.opplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * Rejects deletion of image config records whose primary key is 1 or 2, since those rows are
 * preset data; any other key passes.
 */
public class ImageConfigDeleteValidator extends AbstractValidator {

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		this.setEntityKey("bas_imageconfig"); 
	}
	
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			// The key is read through its text form as a long, since platform keys are 64-bit.
			long billID = Long.parseLong(dataEntity.getBillPkId()+"");
			//将第一行和第二行作为预制数据不允删除
			if(billID==1||billID==2) {
				// Each protected record gets its own error, and the other records in the same
				// batch are still checked.
				this.addMessage(dataEntity,
						ResManager.loadKDString("此分录为预制的数据不能删除",
								"ImageConfigDeleteValidator_0", "ssc-task-opplugin", new Object[0]),
						ErrorLevel.Error);
			}
			
		}
	}
}
