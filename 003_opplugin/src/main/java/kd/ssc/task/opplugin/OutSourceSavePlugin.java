/*
 * Operation service plugin whose afterExecuteOperationTransaction override is empty, so nothing
 * runs after the operation's transaction.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * @description 外包来源表单保存后事件
 *
 */
public class OutSourceSavePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
	}
}
