/*
 * Sets up the delete operation for calculation factors. It asks for the "ispreset" field to be
 * loaded and registers CalFactorDeleteValidator, which reads that field.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @description: 计算因子删除
 */
public class CalFactorDeletePlugin extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        // Without this key, the validator's "ispreset" read could see a value that was never
        // loaded.
        fields.add("ispreset");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new CalFactorDeleteValidator());
    }

}
