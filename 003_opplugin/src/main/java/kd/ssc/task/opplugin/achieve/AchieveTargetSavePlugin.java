/*
 * Before a performance-indicator save is committed, the plugin resets score bounds that are
 * switched off, and it registers AchieveTargetSaveValidator to check the bounds first. Each record
 * whose "setdown" flag is off gets a "minscore" of 0, and each record whose "setup" flag is off
 * gets a "maxscore" of 0.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * @description: 计算指标保存
 */
public class AchieveTargetSavePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AchieveTargetSaveValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Runs inside the save transaction after validation, so the bounds are reset only on
        // records that passed the validator.
        DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject achieveTarget:dataEntities) {
            boolean setDown = achieveTarget.getBoolean("setdown");
            if (!setDown) {
                achieveTarget.set("minscore", new BigDecimal(0));
            }
            boolean setUp = achieveTarget.getBoolean("setup");
            if (!setUp) {
                achieveTarget.set("maxscore", new BigDecimal(0));
            }
        }
    }

}
