// Stand-in for the platform's MetadataDao: form metadata from store entity bos_formmeta (text id,
// number, parentid reference, and the entity's table name in tablename).
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    public static Object readMeta(String id, MetaCategory category) {
        DynamicObject meta = Store.loadSingle(id, "bos_formmeta");
        return meta == null ? null : new EntityMetadata(meta.getString("tablename"));
    }
}
