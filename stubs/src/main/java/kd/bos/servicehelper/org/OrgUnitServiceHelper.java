// Stand-in for the platform's OrgUnitServiceHelper: answers from the organisations of store
// entity bos_org (id, parent reference; the root is the row without a parent).
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        List<DynamicObject> roots = Store.select("bos_org", QFilter.isNull("parent").toArray());
        return roots.isEmpty() ? 0L : roots.get(0).getLong("id");
    }
}
