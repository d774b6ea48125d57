/*
 * Fills in a missing first-receive time on task query rows, once for current tasks and once for
 * history tasks, using each task's earliest state-change time. Each pass reads three row sets
 * (task ids with fqualitysamplelibraryid 0, query-table ids whose ffirstreceivetime is null, and
 * all state changes), joins them in memory and writes the result back with one batch update. The
 * two passes touch separate tables and run one after the other. No transaction is opened here, so
 * a failure after the first pass leaves that pass's updates in place.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 任务首次接单时间升级服务
 */
public class TaskBillUpdateFirstReceiveTimeServiceImpl implements IUpgradeService {


    /**
     * Built from the class's toString plus the method name; the _0, _1 and _2 suffixes name each
     * query, and both passes reuse the same three keys.
     */
    String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Nothing is caught, so any exception leaves this method and the success result below is
        // built only after both passes finish.
        updatetask();
        updatetaskhistory();
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

    /**
     * 升级任务
     * */
    private void updatetask() {
        //查询任务表
        final String QUERY_SQL0 = "select tk.fid from t_tk_task tk where tk.fqualitysamplelibraryid=0";
        //查询任务查询表里的首次接单时间是否为空
        final String QUERY_SQL1 = "select tkq.fid from t_tk_task_q tkq where ffirstreceivetime is null";
        //查询状态变更表
        final String QUERY_SQL2 = "select sc.fchangetime,sc.fjobid from t_tk_statechange sc";

        final String UPDATE_SQL_0 = "update t_tk_task_q set ffirstreceivetime = ? where fid = ?";
        // Opened as try-with-resources so all three source data sets are closed even if a join or
        // the batch update throws.
        try (DataSet dSet0 = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0);
             DataSet dSet1 = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1);
             DataSet dSet2 = DB.queryDataSet(algoKey + "_2", DBRoute.of("ssc"), QUERY_SQL2)) {

            //将查询任务表的id、查询任务查询表里的首次接单时间是否为空、状态变更表关联得到的任务id集合
            DataSet innerjoinDataSet = dSet0.join(dSet1).on("fid", "fid")
                    .select(new String[]{"fid"}).finish();

            // Reduces state changes to the earliest one per task; for example, job 5 with changes
            // at 09:00 and 10:30 becomes one row (5, 09:00).
            DataSet dataSet2Min = dSet2.groupBy(new String[]{"fjobid"}).min("fchangetime").finish();

            // Inner join, so a task with no state-change rows drops out here and its
            // ffirstreceivetime stays null.
            DataSet innerjoinDataSet01 = innerjoinDataSet.join(dataSet2Min).on("fid", "fjobid")
                    .select(new String[]{"fid"}, new String[]{"fchangetime"}).finish();

            List<Object[]> extraParams = new ArrayList<>(10);

            for (Row row : innerjoinDataSet01) {
                Long fid = row.getLong("fid");
                Date fchangetime = row.getDate("fchangetime");
                // Element order must match the placeholders of the update statement: the time
                // first, then the id.
                extraParams.add(new Object[]{fchangetime, fid});
            }
            // Skips the database call when no row qualified; otherwise every row goes in a single
            // batch with no chunking.
            if (extraParams.size() > 0) {
                DB.executeBatch(DBRoute.of("ssc"), UPDATE_SQL_0, extraParams);
            }
        }
    }

    /**
     * 升级历史任务*/
    private void updatetaskhistory() {
        //查询历史任务表
        final String QUERY_SQL0 = "select tk.fid from t_tk_taskhistory tk where tk.fqualitysamplelibraryid=0";
        //查询历史任务查询表里的首次接单时间是否为空
        final String QUERY_SQL1 = "select tkq.fid from t_tk_taskhistory_q tkq where ffirstreceivetime is null";
        //查询状态变更历史表
        final String QUERY_SQL2 = "select sc.fchangetime,sc.fjobid from t_tk_statechangehis sc";

        final String UPDATE_SQL_0 = "update t_tk_taskhistory_q set ffirstreceivetime = ? where fid = ?";
        // Same pipeline as updatetask, applied to the history task, history query and history
        // state-change tables.
        try (DataSet dSet0 = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0);
             DataSet dSet1 = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1);
             DataSet dSet2 = DB.queryDataSet(algoKey + "_2", DBRoute.of("ssc"), QUERY_SQL2)) {

            //将查询历史任务表的id、查询历史任务查询表里的首次接单时间是否为空、状态变更表关联得到的历史任务id集合
            DataSet innerjoinDataSet = dSet0.join(dSet1).on("fid", "fid")
                    .select(new String[]{"fid"}).finish();

            DataSet dataSet2Min = dSet2.groupBy(new String[]{"fjobid"}).min("fchangetime").finish();

            DataSet innerjoinDataSet01 = innerjoinDataSet.join(dataSet2Min).on("fid", "fjobid")
                    .select(new String[]{"fid"}, new String[]{"fchangetime"}).finish();

            List<Object[]> extraParams = new ArrayList<>(10);

            for (Row row : innerjoinDataSet01) {
                Long fid = row.getLong("fid");
                Date fchangetime = row.getDate("fchangetime");
                extraParams.add(new Object[]{fchangetime, fid});
            }
            if (extraParams.size() > 0) {
                DB.executeBatch(DBRoute.of("ssc"), UPDATE_SQL_0, extraParams);
            }
        }
    }
}
