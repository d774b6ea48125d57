/*
 * Recomputes the overall score of performance evaluation bills inside the operation transaction
 * and saves them. onPreparePropertys adds every field the loop reads or writes, so those fields
 * are loaded. beginOperationTransaction then sets score to totalscore, adds the user's extra score
 * for bills assessed per person, and saves the whole array with SaveServiceHelper.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.achieve.AchieveExtScoreHelper;

/**
 *  重新计算绩效流程填报单据的总得分并保存
 */
public class AchieveEvaluateReCountPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        fields.add("assessdimension");
        fields.add("assessuserid");
        fields.add("sscid");
        fields.add("periodstart");
        fields.add("periodend");
        fields.add("totalscore");
        fields.add("extrapoint");
        fields.add("score");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String assessType = dataEntity.getString("assessdimension");
            BigDecimal score = dataEntity.getBigDecimal("totalscore");
            // Only assessdimension "2" adds an extra score. Other bills get a score equal to
            // totalscore and keep their extrapoint. Example: totalscore 80 with an extra 5 gives
            // extrapoint 5 and score 85.
            if ("2".equals(assessType)) {
                long userId = dataEntity.getLong("assessuserid.id");
                long sscId = dataEntity.getLong("sscid.id");
                Date startDate = dataEntity.getDate("periodstart");
                Date endDate = dataEntity.getDate("periodend");
                BigDecimal userExtScore = AchieveExtScoreHelper.getUserExtScoreNew(userId, sscId, startDate, endDate);
                if (userExtScore != null) {
                    dataEntity.set("extrapoint", userExtScore);
                    score = score.add(userExtScore);
                } else {
                    dataEntity.set("extrapoint", BigDecimal.ZERO);
                }
            }
            dataEntity.set("score", score);
        }
        // Saves the changed entities explicitly from within this hook.
        SaveServiceHelper.save(dataEntities); // 保存
    }

}
