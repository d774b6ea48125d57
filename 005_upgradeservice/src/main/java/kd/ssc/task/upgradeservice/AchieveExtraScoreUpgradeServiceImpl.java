/*
 * Moves extra-point records from each of four old project ids to a replacement id, using a fixed
 * old-to-new map, with one batch update of fproject on the "ssc" route. The result is marked
 * successful once the batch returns.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class  AchieveExtraScoreUpgradeServiceImpl implements IUpgradeService {
    /**
     * Keys are the project ids being replaced and values are their replacements. The map is filled
     * once in the static block and only read afterwards.
     */
    private static Map<Long, Long> newKindMap = new HashMap<>(4);

    static {
        newKindMap.put(1265197028707835904L, 1716567382384048128L);
        newKindMap.put(1265198320863844352L, 1716567142503413760L);
        newKindMap.put(1265197756159531008L, 1716564493422703616L);
        newKindMap.put(1265197999445942272L, 1716566900206860288L);
    }

    private static final String UPDATE_SQL = "update t_tk_extrapoints set fproject = ? where fproject = ?";

    public AchieveExtraScoreUpgradeServiceImpl() {
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<Object[]> params = new ArrayList<>(4);
        for (Map.Entry<Long, Long> entry : newKindMap.entrySet()) {
            Long oldKindId = entry.getKey();
            Long newKindId = entry.getValue();
            // The array holds the new id first and the old id second, matching the SET and WHERE
            // placeholders of the update.
            Object[] objs = new Object[2];
            objs[0] = newKindId;
            objs[1] = oldKindId;
            params.add(objs);
        }
        // Each map entry becomes one statement of the batch, so the batch holds four updates.
        DB.executeBatch(DBRoute.of("ssc"), UPDATE_SQL, params);
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

}
