/*
 * Rewrites the placeholder state value "1" in task state-change records, first in the current
 * table and then in the history table, inside one new transaction. For each table, rows with
 * either state equal to "1" are joined to their task type, and only rows whose task type has a
 * quality judgement of "0" go on. buildParams maps each row's operation code to replacement new
 * and old states, and rows whose code it does not map are left untouched. Updates are sent in
 * batches of 1000. Any throwable marks the transaction for rollback and is reported as a failed
 * result instead of being thrown.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;
import kd.ssc.enums.TaskStateEnum;

/**
 * 任务状态变更记录数据升级服务
 *
 */
public class TaskStateRecordUpgradeServiceImpl implements IUpgradeService {

    // 查询SQL 状态变更表或状态变更历史表fid, foperation, fnewjobstate, foldjobstate, ftasktype
    private static final String QUERY_SQL0 = "select fid, foperation, fnewjobstate, foldjobstate, ftasktype from %s where fnewjobstate = '1' or foldjobstate = '1'";

    // 查询SQL 任务类型表fid, fqualityjudge
    private static final String QUERY_SQL1 = "select fid, fqualityjudge from t_tk_tasktype";

    // 更新SQL 状态变更表或状态变更历史表
    private static final String UPDATE_SQL_0 = "update %s set fnewjobstate = ?, foldjobstate = ? where fid = ?";

    // 状态为1时：新状态改为TO_BE_AUDIT，原状态改为TO_BE_DIS
    private List<String> opList0_1 = Arrays.asList("6","8","14");

    // 状态为1时：新状态、原状态均改为TO_BE_AUDIT
    private List<String> opList1_1 = Arrays.asList("3","4","7","12","5");

    // 状态为1时：新状态改为TO_BE_DIS，原状态改为TO_BE_AUDIT
    private List<String> opList1_0 = Collections.singletonList("13");

    // 仅历史表，状态为1时：原状态改为TO_BE_AUDIT，新状态不变
    private List<String> opList1_2 = Arrays.asList("1","2","10");


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";

        // Both tables are upgraded in this one transaction, so a failure in the history pass also
        // undoes the current-table updates.
        try (TXHandle txHandle = TX.requiresNew("ssc_task_statechange_upgrade")){
            try {
                // 升级状态变更表
                taskStateUpgrade(algoKey, false);
                // 升级状态变更历史表
                taskStateUpgrade(algoKey + "_his", true);
            } catch (Throwable e) {
                // 步骤失败，记录日志回滚事务
                txHandle.markRollback();
                result.setErrorInfo(e.getMessage());
                result.setLog(ResManager.loadKDString("任务状态变更记录升级失败", "TaskStateRecordUpgradeServiceImpl_0",
                        "ssc-task-upgradeservice"));
                result.setSuccess(false);
                // Returning here still closes the handle through try-with-resources, which happens
                // after markRollback has been called.
                return result;
            }
        }

        result.setLog(ResManager.loadKDString("任务状态变更记录升级成功", "TaskStateRecordUpgradeServiceImpl_1",
                "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }

    /**
     * isHistory picks the table name that goes into both the query and the update. It also allows
     * the history-only operation codes in buildParams.
     */
    private void taskStateUpgrade(String algoKey, boolean isHistory) {
        String querySql0, updateSql0;
        if (isHistory) {
            querySql0 = String.format(QUERY_SQL0, "t_tk_statechangehis");
            updateSql0 = String.format(UPDATE_SQL_0, "t_tk_statechangehis");
        } else {
            querySql0 = String.format(QUERY_SQL0, "t_tk_statechange");
            updateSql0 = String.format(UPDATE_SQL_0,"t_tk_statechange");
        }

        // The query already limits rows to those where the new or old state is "1", so only
        // records that need rewriting are scanned.
        try (DataSet dSet0 = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), querySql0);
             DataSet dSet1 = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1);) {

            // 关联任务类型，过滤掉没有质检判定的记录
            DataSet resultSet = dSet0.leftJoin(dSet1).on("ftasktype", "fid")
                    .select(new String[]{"fid", "foperation", "fnewjobstate", "foldjobstate"}, new String[]{"fqualityjudge"})
                    .finish().filter("fqualityjudge is not null");

            // The left join leaves fqualityjudge null when a record's ftasktype has no matching
            // task type; the filter removes those rows. This statement closes the filtered set,
            // which is a separate data set from the two query sets.
            try (DataSet judgedRecords = resultSet) {
                List<Object[]> params = new ArrayList<>(16);
                for (Row row : judgedRecords) {
                    String taskProperty = row.getString("fqualityjudge");
                    // Only task types whose judgement is exactly "0" are rewritten; any other
                    // non-null value is skipped.
                    if (!"0".equals(taskProperty)) {
                        // 质检判定不为0的记录无需改动
                        continue;
                    }
                    Long fid = row.getLong("fid");
                    String foperation = row.getString("foperation");
                    String cur_fnewjobstate = row.getString("fnewjobstate");
                    String cur_foldjobstate = row.getString("foldjobstate");

                    // Rows with a zero id or an empty operation or state are skipped rather than
                    // written with partial values.
                    if (fid == 0L || StringUtils.isEmpty(foperation) || StringUtils.isEmpty(cur_fnewjobstate) || StringUtils.isEmpty(cur_foldjobstate)) {
                        continue;
                    }

                    Object[] paramArr = buildParams(isHistory, fid, foperation, cur_fnewjobstate, cur_foldjobstate);
                    // A null result means the operation code is in none of the lists, for example
                    // code "1" in the current table, so the row is left unchanged.
                    if (paramArr == null){
                        continue;
                    }
                    params.add(paramArr);
                    // Flushes every 1000 rows and reuses the list, so memory stays bounded however
                    // many records match.
                    if (params.size() == 1000) {
                        //每1000条数据执行一次
                        DB.executeBatch(DBRoute.of("ssc"), updateSql0, params);
                        params.clear();
                    }
                }
                //执行最后的数据
                if (params.size() > 0) {
                    // Sends the remaining rows, fewer than 1000, left after the loop.
                    DB.executeBatch(DBRoute.of("ssc"), updateSql0, params);
                }
            }
        }
    }

    /**
     * The four code lists share no value, so at most one branch matches and the order of the
     * checks does not change the result. Only a state equal to "1" is replaced; the other state
     * keeps its value. For example, code "13" with new "1" and old "5" gives {TO_BE_DIS value,
     * "5", fid}.
     */
    private Object[] buildParams(boolean isHistory, Long fid, String foperation, String cur_fnewjobstate, String cur_foldjobstate) {
        String target_fnewjobstate, target_foldjobstate;
        if (opList0_1.contains(foperation)){
            // 为1时，新状态设为TO_BE_AUDIT，原状态设为TO_BE_DIS
            target_fnewjobstate = "1".equals(cur_fnewjobstate) ? TaskStateEnum.TO_BE_AUDIT.getValue() : cur_fnewjobstate;
            target_foldjobstate = "1".equals(cur_foldjobstate) ? TaskStateEnum.TO_BE_DIS.getValue() : cur_foldjobstate;
        } else if (opList1_1.contains(foperation)){
            // 为1时，均设为TO_BE_AUDIT
            target_fnewjobstate = "1".equals(cur_fnewjobstate) ? TaskStateEnum.TO_BE_AUDIT.getValue() : cur_fnewjobstate;
            target_foldjobstate = "1".equals(cur_foldjobstate) ? TaskStateEnum.TO_BE_AUDIT.getValue() : cur_foldjobstate;
        } else if (opList1_0.contains(foperation)){
            // 为1时，新状态设为TO_BE_DIS，原状态设为TO_BE_AUDIT
            target_fnewjobstate = "1".equals(cur_fnewjobstate) ? TaskStateEnum.TO_BE_DIS.getValue() : cur_fnewjobstate;
            target_foldjobstate = "1".equals(cur_foldjobstate) ? TaskStateEnum.TO_BE_AUDIT.getValue() : cur_foldjobstate;
        } else if (isHistory && opList1_2.contains(foperation)){
            // 仅历史表，原状态为1时设为TO_BE_AUDIT
            target_fnewjobstate = cur_fnewjobstate;
            // This branch is reached only for the history table; for the current table, codes "1",
            // "2" and "10" fall through to the null return.
            target_foldjobstate = "1".equals(cur_foldjobstate) ? TaskStateEnum.TO_BE_AUDIT.getValue() : cur_foldjobstate;
        } else {
            return null;
        }
        // Element order matches the update placeholders: new state, old state, then id.
        return new Object[]{target_fnewjobstate, target_foldjobstate, fid};
    }


}
