// Stand-in for the platform's UserServiceHelper: answers from store entity bos_user (entry
// entryentity: dpt reference to bos_org, ispartjob) and the organisations of bos_org (parent
// reference, iscompany).
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class UserServiceHelper {

    /** The department of the user's main (not part-time) job, or 0. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = Store.loadSingle(userId, "bos_user");
        if (user != null) {
            for (DynamicObject job : user.getDynamicObjectCollection("entryentity")) {
                if (!job.getBoolean("ispartjob")) {
                    return job.getLong("dpt.id");
                }
            }
        }
        return 0L;
    }

    /** The company of each user that has one: the nearest company at or above the main department. */
    public static Map<Long, Long> getCompanyByUserIds(List<Long> userIds) {
        Map<Long, Long> companies = new HashMap<>();
        for (Long userId : userIds) {
            DynamicObject org = Store.loadSingle(getUserMainOrgId(userId), "bos_org");
            while (org != null && !org.getBoolean("iscompany")) {
                org = Store.loadSingle(org.getLong("parent.id"), "bos_org");
            }
            if (org != null) {
                companies.put(userId, org.getLong("id"));
            }
        }
        return companies;
    }
}
