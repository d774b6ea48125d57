/*
 * Declares no overrides, so only inherited operation behaviour applies.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class UnqualifiedReasonSavePlugin extends AbstractOperationServicePlugIn{
}
