/*
 * Attaches a BillTypeDeleteValidator to the operation this plugin is bound to and does nothing
 * else.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 任务类型删除操作
 *
 */
public class BillTypeDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BillTypeDeleteValidator());
    }

}
