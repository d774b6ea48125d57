// Stand-in for the platform's OrgUnitServiceHelper: answers from the organisations of store
// entity bos_org (id, parent reference; the root is the row without a parent), and from the org
// relations of store entity bos_org_relation, one row per relation {fromorg, fromviewtype, toorg,
// toviewtype} (orgs by id), e.g. an accounting org (view "10") that delegates to a shared-service
// centre (view "12").
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        List<DynamicObject> roots = Store.select("bos_org", QFilter.isNull("parent").toArray());
        return roots.isEmpty() ? 0L : roots.get(0).getLong("id");
    }

    /** The orgs of view fromViewType that have a relation to org toOrgId of view toViewType. */
    public static List<Long> getFromOrgs(String toViewType, long toOrgId, String fromViewType, boolean includeSelf) {
        return related("toorg", toOrgId, toViewType, fromViewType, "fromorg", includeSelf);
    }

    public static List<Long> getBizRelationOrgIds(OrgRelationParam param) {
        long orgId = param.getOrgId() == null ? 0L : param.getOrgId();
        return "fromorg".equals(param.getDirectViewType())
                ? related("toorg", orgId, param.getToViewType(), param.getFromViewType(), "fromorg", param.isIncludeSelf())
                : related("fromorg", orgId, param.getToViewType(), param.getFromViewType(), "toorg", param.isIncludeSelf());
    }

    private static List<Long> related(String side, long orgId, String toViewType, String fromViewType, String other,
                                      boolean includeSelf) {
        List<Long> orgIds = new ArrayList<>();
        if (includeSelf) {
            orgIds.add(orgId);
        }
        QFilter filter = new QFilter(side, "=", orgId).and(new QFilter("toviewtype", "=", toViewType))
                .and(new QFilter("fromviewtype", "=", fromViewType));
        for (DynamicObject relation : Store.select("bos_org_relation", filter.toArray())) {
            long id = relation.getLong(other);
            if (!orgIds.contains(id)) {
                orgIds.add(id);
            }
        }
        return orgIds;
    }
}
