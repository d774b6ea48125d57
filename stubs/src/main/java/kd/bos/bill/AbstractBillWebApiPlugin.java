// Stand-in for the platform's AbstractBillWebApiPlugin: base of the plug-ins that answer AI commands.
package kd.bos.bill;

import kd.bos.bill.events.AICommandEvent;

public abstract class AbstractBillWebApiPlugin {

    public void doAICommand(AICommandEvent e) {
    }
}
