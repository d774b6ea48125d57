// Stand-in for the platform's ORMUtil: the rows of a DataSet as DynamicObjects of an entity.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ORMUtil {

    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectType type = new DynamicObjectType(entityName);
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        for (Row row : dataSet) {
            DynamicObject object = new DynamicObject(type);
            for (String field : dataSet.getFieldNames()) {
                object.set(field, row.get(field));
            }
            rows.add(object);
        }
        return rows;
    }
}
