/*
 * Runs a reset on each data entity through the service from InitFactory.getResetCloseService. The
 * service's selector fields are added to the loaded properties. The plugin registers no validator,
 * so the service's validate is not called and entities go straight to process as the operation
 * transaction ends.
 */
package kd.ssc.task.opplugin.sla.init;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.ssc.task.opplugin.sla.service.IOpService;
import kd.ssc.task.opplugin.sla.service.InitFactory;

public class ResetInitOp extends AbstractOperationServicePlugIn {

    private IOpService iService;

    public ResetInitOp() {
        // One service instance serves both hooks of this plugin.
        this.iService = InitFactory.getResetCloseService();
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        // The selector fields make the properties that process reads available on each entity.
        list.addAll(iService.getSelector());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for(DynamicObject info : e.getDataEntities()) {
            // Entities are processed in order, and an exception from process is not caught here.
            iService.process(info);
        }
    }


}
