/*
 * After the operation's transaction, runs FixCheckTask.fixNextCheckTask on each entity's id. A
 * failure on one entity is caught, logged with that id, and added to the operation result as an
 * error. The loop then continues with the next entity, so one failure does not stop the rest.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.task.opplugin.smartcs.util.ErrorMsgBuilder;
import kd.ssc.task.partask.util.FixCheckTask;

/**
 * 执行复核任务推算的操作插件
 * */
public class CheckTaskRepairPlugin extends AbstractOperationServicePlugIn {
	private static final Log log = LogFactory.getLog(CheckTaskRepairPlugin.class);
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for(DynamicObject dyo : dataEntities) {
			long hisTaskId = dyo.getLong("id");
			try {
				FixCheckTask.fixNextCheckTask(hisTaskId);
			}catch (Exception ex) {
				// ErrorMsgBuilder builds the message from the entity, the exception and a fixed
				// text.
				operationResult.addErrorInfo(ErrorMsgBuilder.buildErrMessage(dyo, ex, ResManager.loadKDString("复核任务下推失败","","")));
				log.error("下推复核报错，任务id："+hisTaskId,ex);
			}
		}
	}
}
