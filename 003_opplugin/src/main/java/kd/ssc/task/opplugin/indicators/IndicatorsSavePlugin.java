/*
 * Attaches the indicator save validator to the save operation, so each saved indicator is checked
 * before the save goes ahead.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 指标库保存业务处理
 *
 */
public class IndicatorsSavePlugin extends AbstractOperationServicePlugIn {

    private static final String ENTITY_NAME = "som_indicators_lib";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new IndicatorsSaveValidator());
    }

}
