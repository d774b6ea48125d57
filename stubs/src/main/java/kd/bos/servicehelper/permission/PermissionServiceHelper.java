// Stand-in for the platform's PermissionServiceHelper: a user's permissions are the store's
// perm_userperm rows (user, org, entity, permitem).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /** The orgs in which the user holds the permission item on the entity; all orgs when they cover
     *  every bos_org. */
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : Store.query("perm_userperm", "org", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)}, null)) {
            orgs.add(row.getLong("org"));
        }
        List<Long> all = new ArrayList<>();
        Store.query("bos_org", "id", null, null).forEach(org -> all.add(org.getLong("id")));
        return new HasPermOrgResult(!all.isEmpty() && orgs.containsAll(all), orgs);
    }
}
