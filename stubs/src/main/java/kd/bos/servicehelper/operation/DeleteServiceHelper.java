// Stand-in for the platform's DeleteServiceHelper: deletes from the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }

    public static int delete(DynamicObjectType type, Object[] pks) {
        return Store.delete(type.getName(), new QFilter("id", "in", pks).toArray());
    }
}
