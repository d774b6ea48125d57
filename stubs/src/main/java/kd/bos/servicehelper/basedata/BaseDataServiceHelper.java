// Stand-in for the platform's BaseDataServiceHelper: assigns base data to the orgs that use it, in
// the "<entity table>UseReg" table (fdataid, fcreateorgid, fuseorgid).
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** Assigns each data to each use org; answers, per data, the orgs that failed (not in bos_org) with
     *  the reason. */
    public static Map<Long, Map<Long, String>> batchAssignWithDetail(String entityName, Long createOrgId,
                                                                     List<Long> dataIds, List<Long> useOrgIds) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        Map<Long, Map<Long, String>> failed = new HashMap<>();
        for (Long dataId : dataIds) {
            for (Long orgId : useOrgIds) {
                if (!QueryServiceHelper.exists("bos_org", orgId)) {
                    failed.computeIfAbsent(dataId, k -> new HashMap<>()).put(orgId, "no such org");
                    continue;
                }
                DB.execute(DBRoute.of(type.getDBRouteKey()), "insert into " + type.getAlias()
                        + "UseReg (fdataid, fcreateorgid, fuseorgid) values (?, ?, ?)", new Object[]{dataId, createOrgId, orgId});
            }
        }
        return failed;
    }

    /** The platform refreshes its cache of the data's use range; the stand-in keeps no such cache. */
    public static void refreshBaseDataUseRange(String entityName, List<Long> useOrgIds) {
    }
}
