/*
 * Computes indicator scores and the total score of an evaluation bill before the submit
 * transaction, and registers AchieveEvaluteSubmitValidator. For each entryentity_po row, it copies
 * the actual value to the approved value and computes a score with the engine chosen by the
 * indicator's scoringmethod. The score is clamped by the indicator's cap or floor, stored in
 * poscore and added to a weighted total. The bill then gets totalscore, the extra score for
 * per-person bills, and score as their sum.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.achieve.AchieveExtScoreHelper;
import kd.ssc.enums.achieve.ScoreComputeTypeEnum;
import kd.ssc.task.business.achieve.factory.ScoreComputeFactory;
import kd.ssc.task.business.achieve.score.IScoreComputeEngine;

public class AchieveEvaluteSubmitPlugin extends AbstractOperationServicePlugIn {

	private static final Log log = LogFactory.getLog(AchieveEvaluteSubmitPlugin.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fields = e.getFieldKeys();
		// Loads every field of the bill entity, so the entry rows and the indicator attributes
		// read later are available.
		fields.addAll(billEntityType.getAllFields().keySet());
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AchieveEvaluteSubmitValidator());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity_po");
			BigDecimal totalWeightScore = BigDecimal.ZERO;
			for (DynamicObject indicator : entry) {
                // The approved value starts as the actual value; this is the field
                // AchieveEvaluteAuditValidator checks for zero.
                indicator.set("poapproved",indicator.get("poactual"));
				Long indicatorId = indicator.getLong("poachieveid_id");
				// 流程指标
				DynamicObject achieveTarget = indicator.getDynamicObject("poachieveid");
				// 标准
				BigDecimal standScore = indicator.getBigDecimal("postandard");
				// 目标
				BigDecimal targetScore = indicator.getBigDecimal("potarget");
				// 实际值
				BigDecimal actualValue = indicator.getBigDecimal("poactual");
				// 计算方式
				IScoreComputeEngine scoreComputeInstance = ScoreComputeFactory.getScoreComputeInstance(ScoreComputeTypeEnum.getScoreComputeTypeByValue(achieveTarget.getString("scoringmethod")));
				// When no engine exists for the scoring method, the exception ends the loop, and
				// later bills in the batch are not scored.
				if (scoreComputeInstance == null) {
					ErrorCode code = new ErrorCode("fi.ssc.achieve.evaluateSubmit", "the score compute type don't have service.");
					throw new KDException(code);
				}
				// The actual value is passed for both of the last two parameters.
				BigDecimal indicatorScore = scoreComputeInstance.computeIndicatorScore(indicatorId, standScore, targetScore, actualValue,actualValue);
				log.info(achieveTarget.getString("number") + "实际计算得分为：" + indicatorScore);
				// A null score leaves poscore unset and adds nothing to the total.
				if (indicatorScore != null) {
					// 最高分
					BigDecimal maxScore = achieveTarget.getBigDecimal("maxScore");
					// 最低分
					BigDecimal minScore = achieveTarget.getBigDecimal("minScore");
					// 封顶
					boolean isSetUp = achieveTarget.getBoolean("setup");
					// 保底
					boolean isSetDown = achieveTarget.getBoolean("setdown");
					// Only one bound applies. If the cap is on and the score is above maxScore,
					// the score is capped; otherwise the floor is checked. Example: a score of 120
					// with a cap of 100 becomes 100.
					if (isSetUp && maxScore.compareTo(indicatorScore) < 0) {
						indicatorScore = maxScore;
					} else if (isSetDown && minScore.compareTo(indicatorScore) > 0) {
						indicatorScore = minScore;
					}
					indicator.set("poscore", indicatorScore);
					// 权重
					int weight = indicator.getInt("poweight");
					// Weight is an integer percent, so 30 becomes 0.30. A score of 85 at 0.30 adds
					// 25.50, and the total is rounded to two places after each addition.
					BigDecimal weightP = new BigDecimal(weight).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
					totalWeightScore = totalWeightScore.add(indicatorScore.multiply(weightP)).setScale(2, RoundingMode.HALF_UP);
				}
			}

			// Only assessdimension "2" draws an extra score. Otherwise, or when the helper returns
			// null, extrapoint is zero.
			BigDecimal extraScore = BigDecimal.ZERO;
			if ("2".equals(dataEntity.getString("assessdimension"))) { // 按人评分
				long userId = dataEntity.getLong("assessuserid.id");
				long sscId = dataEntity.getLong("sscid.id");
				Date startDate = dataEntity.getDate("periodstart");
				Date endDate = dataEntity.getDate("periodend");
				BigDecimal userExtScore = AchieveExtScoreHelper.getUserExtScoreNew(userId, sscId, startDate, endDate);
				if (userExtScore != null) {
					extraScore = userExtScore;
				}
			}
			dataEntity.set("extrapoint", extraScore);
			dataEntity.set("totalscore", totalWeightScore);
			// Example: a total of 25.50 with an extra 3 gives a score of 28.50.
			dataEntity.set("score", totalWeightScore.add(extraScore).setScale(2, RoundingMode.HALF_UP)); // 总得分
		}
	}

}
