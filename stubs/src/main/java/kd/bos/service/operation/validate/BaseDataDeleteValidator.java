// Stand-in for the platform's BaseDataDeleteValidator: on delete, blocks a data entity that a stored
// object of another entity refers to (a reference whose type is this entity, with its id), except
// from the entities listed in the option "ignorerefentityids" (comma-separated).
package kd.bos.service.operation.validate;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class BaseDataDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<String> ignored = Arrays.asList(getOption().getVariableValue("ignorerefentityids", "").split(","));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Set<String> referring = new LinkedHashSet<>();
            for (String entity : Store.entityNames()) {
                if (entity.equalsIgnoreCase(getEntityKey()) || ignored.contains(entity)) {
                    continue;
                }
                for (DynamicObject object : Store.select(entity, null)) {
                    if (refers(object.getValues().values(), dataEntity.getBillPkId())) {
                        referring.add(entity);
                    }
                }
            }
            if (!referring.isEmpty()) {
                addErrorMessage(dataEntity, "数据已被" + String.join("、", referring) + "引用，不能删除。");
            }
        }
    }

    private boolean refers(Iterable<?> values, Object pk) {
        for (Object value : values) {
            if (value instanceof DynamicObject) {
                DynamicObject object = (DynamicObject) value;
                if (object.getDataEntityType().getName().equalsIgnoreCase(getEntityKey())
                        && Values.compare(object.getPkValue(), pk) == 0) {
                    return true;
                }
                if (refers(object.getValues().values(), pk)) {
                    return true;
                }
            } else if (value instanceof DynamicObjectCollection && refers((DynamicObjectCollection) value, pk)) {
                return true;
            }
        }
        return false;
    }
}
