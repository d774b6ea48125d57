package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * @description 分配规则保存扩展插件 <br>
 */

public class DisRuleNewSavePlugin extends AbstractOperationServicePlugIn {
}
