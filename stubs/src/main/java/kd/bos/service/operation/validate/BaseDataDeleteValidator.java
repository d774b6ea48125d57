// Stand-in for the platform's BaseDataDeleteValidator: the reference check of a delete. A data
// entity that a stored object of another entity still references (a base-data value, also in entry
// rows) is not deleted; the operation variable "ignorerefentityids" (entity numbers, comma
// separated) names referencing entities to leave out.
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class BaseDataDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        Set<String> ignored = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String entity : getOption().getVariableValue("ignorerefentityids", "").split(",")) {
            ignored.add(entity.trim());
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            List<String> referencing = new ArrayList<>();
            for (String entity : Store.entityNames()) {
                if (entity.equalsIgnoreCase(getEntityKey()) || ignored.contains(entity)) {
                    continue;
                }
                for (DynamicObject object : Store.select(entity, null)) {
                    if (references(object, dataEntity.getBillPkId())) {
                        referencing.add(entity);
                        break;
                    }
                }
            }
            if (!referencing.isEmpty()) {
                addErrorMessage(dataEntity, "referenced by " + String.join(", ", referencing) + ", cannot be deleted");
            }
        }
    }

    /** Whether a value of the object, or of its entry rows, is a reference to the given id. */
    private static boolean references(DynamicObject object, Object pk) {
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObject && Values.compare(((DynamicObject) value).getPkValue(), pk) == 0) {
                return true;
            }
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (references(row, pk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
