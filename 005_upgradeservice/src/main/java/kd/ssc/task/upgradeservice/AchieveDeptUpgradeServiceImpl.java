/*
 * Fills in the department on evaluation records of dimension '2' and on extra-point records whose
 * fdept is still 0, using the main organization of each record's user. Each table is read in full,
 * and the (department, id) pairs it yields are applied in one batch update on the "ssc" route
 * before the next table is handled. Records with no user, or whose user has no main organization,
 * keep fdept 0 and are picked up again if the service runs again. The result is marked successful
 * whenever no exception leaves the queries or batches.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.user.UserServiceHelper;

public class AchieveDeptUpgradeServiceImpl implements IUpgradeService {
    /**
     * Only assessment dimension '2' is selected, and fassessuserid is the user whose main
     * organization becomes the department.
     */
    private static final String DEPT_NULL_ACHIEVE_EVALUATE = "select fid,fassessuserid from t_tk_achieveevalute where fassessdimension = '2' and fdept = 0";
    private static final String DEPT_NULL_EXTRAPOINT = "select fid,fuserid from t_tk_extrapoints where fdept = 0";
    /**
     * Placeholder order is department first, then id, so every parameter row is built as {deptId,
     * fid}.
     */
    private static final String UPDATE_ACHIEVE_EVALUATE_DEPT = "update t_tk_achieveevalute set fdept = ? where fid = ?";
    private static final String UPDATE_EXTRA_POINT_DEPT = "update t_tk_extrapoints set fdept = ? where fid = ?";

    public AchieveDeptUpgradeServiceImpl() {
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<Object[]> reportParams = new ArrayList<>(10);
        // The try-with-resources block closes the dataset before the batch update writes to the
        // same table.
        try (DataSet ds = DB.queryDataSet("fi.ssc.achieve.upAchieveDeptData", DBRoute.of("ssc"), DEPT_NULL_ACHIEVE_EVALUATE)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                long assessUser = row.getLong("fassessuserid");
                long fid = row.getLong("fid");
                // A user id of 0 gives nothing to look up, so the record is skipped rather than
                // written with a made-up department.
                if (assessUser != 0) {
                    long deptId = UserServiceHelper.getUserMainOrgId(assessUser);
                    // A main organization of 0 would leave fdept unchanged, so such rows are not
                    // added to the batch.
                    if (deptId != 0) {
                        reportParams.add(new Object[]{deptId, fid});
                    }
                }
            }
        }
        // The batch is skipped when no record qualified, so an empty parameter list is never sent.
        if (reportParams.size() > 0) {
            DB.executeBatch(DBRoute.of("ssc"), UPDATE_ACHIEVE_EVALUATE_DEPT, reportParams);
        }

        List<Object[]> extraParams = new ArrayList<>(10);
        // Same pass for extra points, where the user comes from fuserid and no dimension filter
        // applies.
        try (DataSet ds = DB.queryDataSet("fi.ssc.achieve.upExtrapointData", DBRoute.of("ssc"), DEPT_NULL_EXTRAPOINT)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                long assessUser = row.getLong("fuserid");
                long fid = row.getLong("fid");
                if (assessUser != 0) {
                    long deptId = UserServiceHelper.getUserMainOrgId(assessUser);
                    if (deptId != 0) {
                        extraParams.add(new Object[]{deptId, fid});
                    }
                }
            }
        }
        if (extraParams.size() > 0) {
            DB.executeBatch(DBRoute.of("ssc"), UPDATE_EXTRA_POINT_DEPT, extraParams);
        }
        // The result is marked successful without counting updated rows.
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
