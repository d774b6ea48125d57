/*
 * Operation service plugin that overrides no event, so the base class handles every step.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class BgItemSavePlugin extends AbstractOperationServicePlugIn {
}
