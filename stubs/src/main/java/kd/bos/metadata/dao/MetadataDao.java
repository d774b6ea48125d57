// Stand-in for the platform's MetadataDao: form metadata are the rows of the store entity
// "bos_formmeta" (text id, number, parentid, and for entities their table name in tablename).
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;

public class MetadataDao {

    /** Whether form metadata with this number exists. */
    public static boolean checkNumber(String number) {
        return !Store.select("bos_formmeta", new QFilter("number", "=", number).toArray()).isEmpty();
    }

    public static Object readMeta(String id, MetaCategory category) {
        DynamicObject meta = Store.loadSingle(id, "bos_formmeta");
        return meta == null ? null : new EntityMetadata(meta.getString("tablename"));
    }
}
