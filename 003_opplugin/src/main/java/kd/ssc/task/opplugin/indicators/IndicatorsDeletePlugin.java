/*
 * Registers the indicator delete validator on the delete operation and asks the framework to load
 * the type and reference-count fields with the records being deleted.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class IndicatorsDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Adding keys here makes these fields load on each record that the operation's validators
        // receive.
        e.getFieldKeys().add("indicatorstype");
        e.getFieldKeys().add("refcount");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new IndicatorsDeleteValidator());
    }
}
