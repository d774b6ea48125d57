/*
 * Operation service plugin whose onAddValidators override is empty, so its bound operation gets no
 * extra validators.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 外包来源表单删除前事件
 *
 */
public class OutSourceDeletePlugin extends AbstractOperationServicePlugIn{
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
	}	
}
