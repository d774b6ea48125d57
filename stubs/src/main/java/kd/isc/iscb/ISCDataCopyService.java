// Stand-in for the integration service's ISCDataCopyService (cloud "isc", app "iscb"): it keeps the
// integration objects ("isc_metadata_schema") of the data sources ("isc_data_source") in the store.
package kd.isc.iscb;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ISCDataCopyService {

    /** Creates or updates the integration object of the entity in the data source, one property
     *  row per field of the entity, and answers its id. */
    public Object syncMetaData(String dataSourceNumber, String type, String entityNumber) {
        List<DynamicObject> sources = Store.select("isc_data_source", new QFilter("number", "=", dataSourceNumber).toArray());
        if (sources.isEmpty()) {
            throw new KDBizException(String.format("数据源“%s”不存在。", dataSourceNumber));
        }
        Object groupId = sources.get(0).getPkValue();
        DynamicObject[] found = Store.load("isc_metadata_schema", new QFilter[]{new QFilter("group", "=", groupId),
                new QFilter("type", "=", type), new QFilter("number", "=", entityNumber)});
        DynamicObject schema = found.length > 0 ? found[0] : Store.newObject("isc_metadata_schema");
        schema.set("group", groupId);
        schema.set("type", type);
        schema.set("number", entityNumber);
        schema.set("name", entityNumber);
        schema.set("full_name", entityNumber);
        DynamicObjectCollection props = schema.getDynamicObjectCollection("prop_entryentity");
        props.clear();
        for (IDataEntityProperty field : EntityMetadataCache.getDataEntityType(entityNumber).getAllFields().values()) {
            props.addNew().set("prop_name", field.getName());
        }
        Store.save(new DynamicObject[]{schema});
        return schema.getPkValue();
    }
}
