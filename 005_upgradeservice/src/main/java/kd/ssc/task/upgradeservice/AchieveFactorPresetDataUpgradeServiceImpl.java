/*
 * Sets the owning organization of six preset calculation factors to the root organization. Only
 * those whose create organization or organization is still 0 are changed. The matching ids are
 * queried first; when there are none, the method logs that and returns success without touching
 * the organization service. Otherwise both columns are set to the root org id in one UPDATE whose
 * IN list is built from the ids found.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class AchieveFactorPresetDataUpgradeServiceImpl implements IUpgradeService {
    private static final String ALGO_KEY = "fi.ssc.AchieveFactorPresetDataUpgradeServiceImpl";
    private static final String QUERY_SQL = "SELECT fid FROM t_tk_calfactor AS ttc WHERE (fid IN (1711638565324341248, 1712329149265421312, 1711644355611344896, 1712328622763075584, 1712329881398208512, 1711635588475921408) AND (fcreateorgid=0 OR forgid=0))";
    /**
     * The %s is replaced with the comma-joined id list, and both ? placeholders take the same root
     * org id.
     */
    private static final String UPDATE_SQL = "UPDATE t_tk_calfactor SET fcreateorgid= ?,forgid= ? WHERE fid IN ( %s )";

    public AchieveFactorPresetDataUpgradeServiceImpl() {
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        List<String> idList = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of("ssc"), QUERY_SQL)) {
            // Column 0 is read as text so the ids can be joined directly into the IN clause.
            ds.forEach(row -> idList.add(row.getString(0)));
        }
        if (idList.size() < 1) {
            result.setLog(ResManager.loadKDString("没有需要升级根组织的预置计算因子数据。", "AchieveFactorPresetDataUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
            result.setSuccess(true);
            return result;
        }
        // The root organization is looked up only after at least one factor is known to need it.
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        Object[] params = new Object[2];
        params[0] = rootOrgId;
        params[1] = rootOrgId;
        try {
            // For example, ids 1 and 2 give "WHERE fid IN ( 1,2 )", and both columns are set to
            // the root org id.
            boolean success = DB.execute(DBRoute.of("ssc"), String.format(UPDATE_SQL, String.join(",", idList)), params);
            // The success log and flag are set only when DB.execute returns true.
            if (success) {
                result.setLog(ResManager.loadKDString("升级预置计算因子数据根组织成功。", "AchieveFactorPresetDataUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
                result.setSuccess(true);
            }
        } catch(Throwable e) {
            result.setErrorInfo(e.getMessage());
            result.setLog(ResManager.loadKDString("升级预置计算因子数据根组织失败。", "AchieveFactorPresetDataUpgradeServiceImpl_2", "ssc-task-upgradeservice"));
            result.setSuccess(false);
        }

        return result;
    }
}
