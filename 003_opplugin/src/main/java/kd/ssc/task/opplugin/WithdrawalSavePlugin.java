/*
 * Save operation plug-in that registers WithdrawalSaveValidator, so every save runs its checks.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class WithdrawalSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new WithdrawalSaveValidator());
    }
}
