/*
 * Adds a DecisionItemSaveValidator to the operation's validators, so each decision item's number,
 * name and value are checked.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 决策因素保存扩展插件 <br>
 */

public class DecisionItemSavePlugin extends AbstractOperationServicePlugIn {

    @Override public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new DecisionItemSaveValidator());
    }
}
