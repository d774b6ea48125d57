/*
 * Appends a DisRuleSaveValidator directly to the event's validator list, so each rule's number,
 * name and entry rows are checked.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 分配规则保存扩展插件 <br>
 */

public class DisRuleSavePlugin extends AbstractOperationServicePlugIn {

    @Override public void onAddValidators(final AddValidatorsEventArgs e) {
        e.getValidators().add(new DisRuleSaveValidator());
    }
}
