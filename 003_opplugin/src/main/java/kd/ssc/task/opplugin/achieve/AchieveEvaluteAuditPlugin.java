/*
 * Recomputes the score of evaluation bills when they are audited, and registers
 * AchieveEvaluteAuditValidator for the operation. onPreparePropertys adds the fields that are read
 * or set later. beforeExecuteOperationTransaction sets score from totalscore plus, for per-person
 * bills, the user's extra score. It changes the passed entities without saving them itself.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.ssc.achieve.AchieveExtScoreHelper;

/**
 * 绩效流程填报单据审核时，计算分值。
 */
public class AchieveEvaluteAuditPlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fields = e.getFieldKeys();
		fields.add("assessdimension");
		fields.add("assessuserid");
		fields.add("periodstart");
		fields.add("periodend");
		fields.add("totalscore");
		fields.add("extrapoint");
		fields.add("score");
		fields.add("sscid");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AchieveEvaluteAuditValidator());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			String assessType = dataEntity.getString("assessdimension");
			BigDecimal score = dataEntity.getBigDecimal("totalscore");
			// Example: dimension "2" with an extra 4.5 and totalscore 90 gives extrapoint 4.5 and
			// score 94.5.
			if ("2".equals(assessType)) {
				long userId = dataEntity.getLong("assessuserid.id");
				long sscId = dataEntity.getLong("sscid.id");
				Date startDate = dataEntity.getDate("periodstart");
				Date endDate = dataEntity.getDate("periodend");
				BigDecimal userExtScore = AchieveExtScoreHelper.getUserExtScoreNew(userId, sscId, startDate, endDate);
				// A null extra score leaves extrapoint as loaded and score equal to totalscore,
				// whereas AchieveEvaluateReCountPlugin writes zero there.
				if (userExtScore != null) {
					dataEntity.set("extrapoint", userExtScore);
					score = score.add(userExtScore);
				}
			}
			dataEntity.set("score", score);
		}
	}
}
