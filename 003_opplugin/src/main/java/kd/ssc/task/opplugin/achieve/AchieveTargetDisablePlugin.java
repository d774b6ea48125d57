/*
 * Operation plug-in with no overridden hooks, so it adds no behavior.
 */
package kd.ssc.task.opplugin.achieve;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class AchieveTargetDisablePlugin extends AbstractOperationServicePlugIn {
}
