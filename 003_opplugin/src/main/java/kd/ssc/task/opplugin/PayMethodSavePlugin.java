/*
 * Operation service plugin with no members; it keeps only inherited base behaviour.
 */
package kd.ssc.task.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class PayMethodSavePlugin extends AbstractOperationServicePlugIn {

}
