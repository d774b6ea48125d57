/*
 * Runs an operation on sla_init data through the service from InitFactory.getCloseService. The
 * plugin adds the service's selector fields to the loaded properties. CommonOpValidator calls the
 * service's validate on each entity. As the operation transaction ends, each entity is passed to
 * the service's process.
 */
package kd.ssc.task.opplugin.sla.init;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.ssc.task.opplugin.sla.service.IOpService;
import kd.ssc.task.opplugin.sla.service.InitFactory;

public class FinishInitOp extends AbstractOperationServicePlugIn {

    private IOpService iService;

    public FinishInitOp() {
        // The service is created once per plugin instance and shared by all three hooks.
        this.iService = InitFactory.getCloseService();
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        // The service's selector fields are loaded so that its validate and process can read the
        // properties they need.
        list.addAll(iService.getSelector());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator gets the same service instance and the entity key "sla_init".
        e.getValidators().add(new CommonOpValidator(iService,"sla_init"));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        for(DynamicObject info : e.getDataEntities()) {
            // No exception is caught here, so an error from process leaves this hook.
            iService.process(info);
        }
    }

}
