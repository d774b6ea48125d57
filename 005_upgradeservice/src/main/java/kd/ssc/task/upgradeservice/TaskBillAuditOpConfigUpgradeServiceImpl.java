/*
 * After the upgrade SQL runs, converts each task bill child's fbilloperationconfig value into rows
 * of t_tk_billopconfig and then deletes the pendRescanBillOpConfig parameter. A non-empty target
 * table is taken as proof of an earlier run and stops the work, so the conversion happens once.
 * Task bills are split into those with and without a configured operation, and the shared
 * parameter decides how many rows each configured task gets. Ids are generated in one block for
 * that total, and all rows are inserted in a single batch.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 单据任务关联的审批调用操作升级到单据任务操作配置中
 *
 */
public class TaskBillAuditOpConfigUpgradeServiceImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(TaskBillAuditOpConfigUpgradeServiceImpl.class);

    /**
     * Used as a run-once guard: any existing row in the target table ends the upgrade.
     */
    private static final String ENTRY_CONFIG_COUNT = "select count(fid) from t_tk_billopconfig";
    private static final String QUERY_BILL_OP_CONFIG = "select fid,fbilloperationconfig from t_tk_taskbillchild";
    private static final String INSERT_BILL_OP_CONFIG = "insert into t_tk_billopconfig(fentryid,fid,fseq,fsscoperation,fsrcoperationdesc,fsrcoperationkey) values(?,?,?,?,?,?)";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();

        // 检查审批调用操作配置表（目标表）数据是否为空
        long tableDataCount = 0;
        DataSet ds = DB.queryDataSet("fi.ssc.taskbill.updateSscAuditOpCfg_queryCount", DBRoute.of("ssc"), ENTRY_CONFIG_COUNT);
        try {
            // A count query yields one row, so next() on its iterator is expected to succeed, and
            // column 0 holds the count.
            tableDataCount = ds.iterator().next().getInteger(0);
        } finally {
            if (ds != null) {
                ds.close();
            }
        }

        if (tableDataCount > 0) {
            log.info("审批调用操作配置表（目标表）的数据不为空，认定为已经升级过，本次升级结束。");
            upgradeResult.setSuccess(Boolean.TRUE);
            return upgradeResult;
        }

        // 查询所有单据任务-子表
        Map<Long, String> taskBillOperationConfigMap = new HashMap<Long, String>();
        List<Long> noBillOperationConfigList = new ArrayList<Long>();
        DataSet ds1 = DB.queryDataSet("fi.ssc.taskbill.updateSscAuditOpCfg_query", DBRoute.of("ssc"), QUERY_BILL_OP_CONFIG);
        try {
            while (ds1.hasNext()) {
                Row row = ds1.next();
                long fid = row.getLong("fid");
                String billOperationConfig = row.getString("fbilloperationconfig");
                // Blank configs get default save rows later instead of copying an empty operation.
                if (StringUtils.isBlank(billOperationConfig)) {
                    noBillOperationConfigList.add(fid);
                    continue;
                }
                // The map is keyed by fid, so a duplicate fid in the child table keeps only the
                // last non-blank value read.
                taskBillOperationConfigMap.put(fid, billOperationConfig);
            }
        } finally {
            if (ds1 != null) {
                ds1.close();
            }
        }
        log.info("存在审批调用操作的单据任务个数：" + taskBillOperationConfigMap.size() + "，不存在审批调用操作的单据任务个数：" + noBillOperationConfigList.size());

        // 获取暂挂退扫 不调用单据操作的参数值
        String value = "false";
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_paramcontrol", "paramvalue",
                new QFilter[]{new QFilter("paramname", "=", "pendRescanBillOpConfig")});
        if (dynamicObject != null) {
            value = dynamicObject.getString("paramvalue");
        }
        // Only the exact string true turns the option on, and a missing parameter row leaves the
        // default false.
        boolean pendRescanNoCallBillOp = "true".equals(value);
        log.info("共享参数：【暂挂】【退扫】不调用单据操作 的值为：" + pendRescanNoCallBillOp);

        // 计算需要生成的fentryid个数
        int count = noBillOperationConfigList.size() * 2;
        if (pendRescanNoCallBillOp) {
            count += taskBillOperationConfigMap.size() * 3;
        } else {
            count += taskBillOperationConfigMap.size() * 5;
        }
        log.info("需要生成的fentryid的个数为：" + count);

        if (count > 0) {
            // All ids are fetched in one call and are consumed in order through curIndex.
            long[] detailId = DBServiceHelper.genLongIds("t_tk_billopconfig", count);
            // Starts at -1 because every use pre-increments, so the first row takes detailId[0].
            int curIndex = -1;
            List<Object[]> insertParamsList = new ArrayList<Object[]>(count);
            if (noBillOperationConfigList.size() > 0) {
                String saveKDString = ResManager.loadKDString("save-保存", "TaskBillAuditOpConfigUpgradeServiceImpl_0", "ssc-task-upgradeservice", new Object[0]);
                for (Long fid : noBillOperationConfigList) {
                    // Each task without a config gets two rows, fseq 1 and 2, with operation codes
                    // 1 and 7, the localized save text as description and save as key.
                    Object[] param = new Object[]{detailId[++curIndex], fid, 1, "1", saveKDString, "save"};
                    Object[] param1 = new Object[]{detailId[++curIndex], fid, 2, "7", saveKDString, "save"};
                    insertParamsList.add(param);
                    insertParamsList.add(param1);
                }
            }

            if (taskBillOperationConfigMap.size() > 0) {
                for (Map.Entry<Long, String> entry : taskBillOperationConfigMap.entrySet()) {
                    Long fid = entry.getKey();
                    String operation = entry.getValue();
                    // The configured operation string fills both the description column and the
                    // key column.
                    Object[] param = new Object[]{detailId[++curIndex], fid, 1, "1", operation, operation};
                    Object[] param1 = new Object[]{detailId[++curIndex], fid, 2, "2", operation, operation};
                    Object[] param2 = new Object[]{detailId[++curIndex], fid, 3, "7", operation, operation};
                    insertParamsList.add(param);
                    insertParamsList.add(param1);
                    insertParamsList.add(param2);
                    // With the option on, the rows with codes 3 and 4 (fseq 5 and 6) are left out,
                    // which is why three ids per task were counted instead of five.
                    if (!pendRescanNoCallBillOp) {
                        Object[] param4 = new Object[]{detailId[++curIndex], fid, 5, "3", operation, operation};
                        Object[] param5 = new Object[]{detailId[++curIndex], fid, 6, "4", operation, operation};
                        insertParamsList.add(param4);
                        insertParamsList.add(param5);
                    }
                }
            }

            int[] execResult = DB.executeBatch(DBRoute.of("ssc"), INSERT_BILL_OP_CONFIG, insertParamsList);
            log.info("插入个数：" + execResult.length);
            // The parameter is removed only after the batch reports rows, so once the upgrade has
            // inserted data the option no longer exists for later runs.
            if (execResult.length > 0) {
                this.delPendRescanParam();
            }
        } else {
            log.info("没查询到有业务单据配置，不进行升级");
            // With no task bills at all the parameter is still deleted, so both branches clear it.
            this.delPendRescanParam();
        }

        // Success is reported on every normal return, while exceptions from the queries or the
        // batch propagate out of the method.
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

    private void delPendRescanParam() {
        DeleteServiceHelper.delete("task_paramcontrol", new QFilter[]{new QFilter("paramname", "=", "pendRescanBillOpConfig")});
        log.info("删除共享参数：【暂挂】【退扫】时不调用审批操作");
    }

}
