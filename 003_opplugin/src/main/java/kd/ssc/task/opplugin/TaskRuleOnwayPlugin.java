/*
 * Runs the in-transit operation on task bills. It makes the fields read by TaskRuleOnWayValidator
 * load and registers that validator.
 */
package kd.ssc.task.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 在途业务单据.
 *
 */
public class TaskRuleOnwayPlugin extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Without these keys the validator would read fields that were never loaded.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("ssccenter");
		fieldKeys.add("bindbill");
		fieldKeys.add("sscbillorgpar");
		fieldKeys.add("effective");
		fieldKeys.add("createtaskmodel");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.getValidators().add(new TaskRuleOnWayValidator());
	}
}
