// Part of the platform stand-in: the one operation pipeline, used by the host runner and by the
// nested operations of OperationServiceHelper and SaveServiceHelper.saveOperate.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;

public final class Operations {

    private Operations() {
    }

    /** A nested operation: runs the plug-ins registered for the entity and operation in the
     *  operations.properties settings. */
    public static OperationResult executeRegistered(String operation, String entity, DynamicObject[] data,
                                                    OperateOption option) {
        String plugins = Settings.get("operations.properties", entity + "." + operation);
        List<String> names = plugins == null ? new ArrayList<>() : Arrays.asList(plugins.split(","));
        return execute(operation, entity, names, new ArrayList<>(), option, data);
    }

    /** The data entities of the given ids, as stored. */
    public static DynamicObject[] byIds(String entity, Object[] pks) {
        return Store.load(entity, new QFilter("id", "in", pks).toArray());
    }

    public static OperationResult execute(String operation, String entity, List<String> pluginClasses,
                                          List<String> validatorClasses, OperateOption option, DynamicObject[] data) {
        OperationResult result = new OperationResult();
        OperateOption opOption = option == null ? OperateOption.create() : option;
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String name : pluginClasses) {
            AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Settings.instance(name);
            plugin.setContext(new MainEntityType(entity), operation, opOption, result);
            plugins.add(plugin);
        }
        DynamicObject[] entities = new DynamicObject[data.length];
        for (int i = 0; i < data.length; i++) {
            entities[i] = withStored(entity, data[i]);
        }
        result.setBillCount(entities.length);
        try {
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugins.forEach(p -> p.onPreparePropertys(prepare));
            List<AbstractValidator> validators = new ArrayList<>();
            for (String name : validatorClasses) {
                validators.add((AbstractValidator) Settings.instance(name));
            }
            if ("delete".equals(operation)) {
                validators.add(new BaseDataDeleteValidator());
            }
            AddValidatorsEventArgs add = new AddValidatorsEventArgs(validators);
            plugins.forEach(p -> p.onAddValidators(add));

            ExtendedDataEntity[] extended = new ExtendedDataEntity[entities.length];
            for (int i = 0; i < entities.length; i++) {
                extended[i] = new ExtendedDataEntity(entities[i], i);
            }
            Set<Integer> failed = new HashSet<>();
            for (AbstractValidator validator : validators) {
                validator.setContext(entity, operation, opOption, extended.clone());
                validator.initializeConfiguration();
                validator.initialize();
                validator.validate();
                ValidateResult validateResult = validator.getValidateResult();
                if (!validateResult.getAllErrorInfo().isEmpty()) {
                    result.getValidateResult().getValidateErrors().add(validateResult);
                }
                for (ValidationErrorInfo info : validateResult.getAllErrorInfo()) {
                    if (info.getLevel() != ErrorLevel.Warning) {
                        failed.add(info.getDataEntityIndex());
                    }
                }
            }
            List<DynamicObject> valid = new ArrayList<>();
            List<ExtendedDataEntity> validExtended = new ArrayList<>();
            for (int i = 0; i < entities.length; i++) {
                if (!failed.contains(i)) {
                    valid.add(entities[i]);
                    validExtended.add(extended[i]);
                }
            }
            if (!valid.isEmpty()) {
                transaction(operation, entity, plugins, valid.toArray(new DynamicObject[0]), validExtended, result);
            }
        } catch (RuntimeException e) {
            // A runtime failure in any step is caught here and only turned into a failed result,
            // with no rollback of what the save, delete or status steps have already stored. The
            // platform differs: it runs the transaction steps inside a database transaction and
            // rolls it back when one fails.
            System.err.println("operation " + entity + "." + operation + " failed: " + e);
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        if (result.getValidateResult().hasErrorInfo() || !result.getAllErrorInfo().isEmpty()) {
            result.setSuccess(false);
        }
        return result;
    }

    private static void transaction(String operation, String entity, List<AbstractOperationServicePlugIn> plugins,
                                    DynamicObject[] data, List<ExtendedDataEntity> validExtended,
                                    OperationResult result) {
        BeforeOperationArgs before = new BeforeOperationArgs(operation, data, validExtended);
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.beforeExecuteOperationTransaction(before);
            if (before.isCancel()) {
                result.setSuccess(false);
                result.setMessage(before.getCancelMessage());
                return;
            }
        }
        // the data entities that go on are those a plug-in left in the valid list
        List<DynamicObject> kept = new ArrayList<>();
        validExtended.forEach(x -> kept.add(x.getDataEntity()));
        DynamicObject[] going = Arrays.stream(before.getDataEntities()).filter(kept::contains).toArray(DynamicObject[]::new);
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operation, going, validExtended);
        plugins.forEach(p -> p.beginOperationTransaction(begin));
        DynamicObject[] done = begin.getDataEntities();
        if (!begin.isCancelOperation()) {
            defaultAction(operation, entity, done);
            for (DynamicObject object : done) {
                result.getSuccessPkIds().add(object.getPkValue());
            }
        }
        EndOperationTransactionArgs end = new EndOperationTransactionArgs(operation, done, validExtended);
        plugins.forEach(p -> p.endOperationTransaction(end));
        AfterOperationArgs after = new AfterOperationArgs(operation, done, validExtended);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
    }

    private static void defaultAction(String operation, String entity, DynamicObject[] data) {
        String property = null;
        String value = null;
        switch (operation) {
            case "save":
                Store.save(data);
                return;
            case "delete":
                List<Object> ids = new ArrayList<>();
                for (DynamicObject object : data) {
                    ids.add(object.getPkValue());
                }
                Store.delete(entity, new QFilter("id", "in", ids).toArray());
                return;
            case "submit":
            case "audit":
            case "unaudit":
                property = "billstatus";
                value = "submit".equals(operation) ? "B" : "audit".equals(operation) ? "C" : "A";
                break;
            case "enable":
            case "disable":
                property = "enable";
                value = "enable".equals(operation) ? "1" : "0";
                break;
            default:
                return;
        }
        for (DynamicObject object : data) {
            object.set(property, value);
        }
        Store.save(data);
    }

    /** A data entity as the operation sees it: the stored object with the given values over it. */
    private static DynamicObject withStored(String entity, DynamicObject given) {
        DynamicObject stored = Store.loadSingle(given.getPkValue(), entity);
        if (stored == null) {
            return given;
        }
        stored.getValues().putAll(given.getValues());
        stored.getDataEntityState().setFromDatabase(true);
        return stored;
    }
}
