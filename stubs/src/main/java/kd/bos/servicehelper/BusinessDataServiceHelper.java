// Stand-in for the platform's BusinessDataServiceHelper: loads from the in-memory entity store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Operations;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return Store.newObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // This stub ignores selectProperties and returns every stored property, unlike the
        // platform, which loads only the listed properties.
        return Store.load(entityName, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] objects = Store.load(entityName, filters);
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(objects));
        Store.sort(list, orderBy);
        return list.toArray(new DynamicObject[0]);
    }

    /** The page pageIndex (from 0) of pageSize objects, in the given order. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        List<DynamicObject> list = Arrays.asList(load(entityName, selectProperties, filters, orderBy));
        int from = Math.min(list.size(), pageIndex * pageSize);
        return list.subList(from, Math.min(list.size(), from + pageSize)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Operations.byIds(type.getName(), pks);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return Store.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return Store.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        // This stub keeps no cache, so each call reads the store and sees the latest saved state.
        return Store.loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = Store.load(entityName, filters);
        return found.length == 0 ? null : found[0];
    }
}
