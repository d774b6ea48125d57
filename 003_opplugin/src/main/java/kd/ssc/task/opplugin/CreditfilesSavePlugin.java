/*
 * Adds a CreditfilesSaveValidatorPlugin to the operation's validators, so each credit file's level
 * and score are checked.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class CreditfilesSavePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new CreditfilesSaveValidatorPlugin());
    }

}
