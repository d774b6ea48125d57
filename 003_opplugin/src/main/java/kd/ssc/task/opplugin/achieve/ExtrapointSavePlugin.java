/*
 * Registers ExtrapointSaveValidator on save, so that bonus and penalty scores are checked against
 * their indicator's enabled bounds.
 */
package kd.ssc.task.opplugin.achieve;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @ClassName ExtrapointSavePlugin
 * @Description 额外加减分保存事件验证插件
 **/
public class ExtrapointSavePlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new ExtrapointSaveValidator());
    }

}
