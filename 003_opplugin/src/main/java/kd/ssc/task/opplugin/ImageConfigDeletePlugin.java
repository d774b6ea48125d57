/*
 * Adds an ImageConfigDeleteValidator to the event's validator list, so it runs within the
 * operation this plugin is bound to.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @description 服务影像配置删除插件 <br>
 */

public class ImageConfigDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e){
        e.getValidators().add(new ImageConfigDeleteValidator());
    }
}
