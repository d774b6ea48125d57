/*
 * Copies the bound display form and approval operation configuration from each task main bill onto
 * its child page record. Main bills and rule bills are read from the ssc route and inner-joined on
 * FId, so only main bills that have a rule bill remain. Each usable row becomes one parameter
 * array for a batch UPDATE of T_tk_taskbillchild, keyed by the rule bill's Fchildpkid, run in its
 * own new transaction.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

public class TaskBillChildUpgradeServiceImpl implements IUpgradeService {
    private static final Log log = LogFactory.getLog("TaskBillChildUpgradeServiceImpl");

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The suffixes "main" and "rule" give each query its own algo key.
        String algoKey = "TaskBillChildUpgradeServiceImpl#Q";
        String sqlOfQueryMainBill =
                "SELECT FId, fbindform, fbilloperationconfig FROM T_tk_taskmainbill;";

        String sqlOfQueryRuleBill = "SELECT FId, Fchildpkid FROM t_tk_taskrulebill;";

        DataSet dataSet0 = DB.queryDataSet(algoKey + "main", DBRoute.of("ssc"), sqlOfQueryMainBill);
        UpgradeResult result = new UpgradeResult();
        // dataSet0 is listed as an existing resource, so it is closed along with dataSet1, even
        // when the second query throws.
        try (dataSet0; DataSet dataSet1 = DB.queryDataSet(algoKey + "rule", DBRoute.of("ssc"), sqlOfQueryRuleBill)) {
            // A main bill with FId 5 and a rule bill with FId 5 yield one row carrying both fields
            // and that rule bill's Fchildpkid.
            DataSet dataSet = dataSet0.join(dataSet1)
                    .on("FId", "FId")
                    .select(new String[]{"FId", "fbindform", "fbilloperationconfig"}, new String[]{
                            "Fchildpkid"
                    }).finish();

            List<Object[]> insertDatas = new ArrayList<>(64);
            try (dataSet) {
                for (Row row : dataSet) {
                    String fbindform = row.getString("fbindform");
                    String fbilloperationconfig = row.getString("fbilloperationconfig");
                    Long childpkid = row.getLong("Fchildpkid");
                    // A row is kept when either field has text and the child id is nonzero; for
                    // example, a blank form with a set config and child id 12 is kept, while child
                    // id 0 is always dropped.
                    if ((StringUtils.isBlank(fbindform) && StringUtils.isBlank(fbilloperationconfig)) || childpkid == null || childpkid == 0L) {
                        continue;
                    }

                    // The order matches the UPDATE placeholders: form, operation config, then the
                    // child fid.
                    Object[] objects = new Object[]{fbindform, fbilloperationconfig, childpkid};
                    insertDatas.add(objects);
                    log.info(String.format("数据迁移：业务单据%s===>子页面%s", row.getLong("FId"), childpkid));
                }
                // Returns success without opening a transaction when no row qualified.
                if (insertDatas.isEmpty()) {
                    result.setLog(ResManager.loadKDString("业务单据”绑定展示界面“和”审批调用操作配置“迁移至业务单据-子页面成功，没有需要迁移的数据。", "TaskBillChildUpgradeServiceImpl_3", "ssc-task-upgradeservice"));
                    result.setSuccess(true);
                    return result;
                }
            }

            String sqlOfUpdateTaskBillChild = "UPDATE T_tk_taskbillchild SET fbindform = ?, fbilloperationconfig = ? WHERE fid = ?;";
            try (TXHandle requiresNew = TX.requiresNew("ssc_task_taskbill_child_upgrade")) {
                try {
                    DB.executeBatch(DBRoute.of("ssc"), sqlOfUpdateTaskBillChild, insertDatas);
                } catch (Throwable e) {
                    // Any error rolls back the whole batch and is reported in the result rather
                    // than rethrown.
                    requiresNew.markRollback();
                    result.setErrorInfo(e.getMessage());
                    result.setLog(ResManager.loadKDString("业务单据”绑定展示界面“和”审批调用操作配置“迁移至业务单据-子页面失败。", "TaskBillChildUpgradeServiceImpl_2", "ssc-task-upgradeservice"));
                    result.setSuccess(false);
                    return result;
                }
            }
        }
        result.setLog(ResManager.loadKDString("业务单据”绑定展示界面“和”审批调用操作配置“迁移至业务单据-子页面成功。", "TaskBillChildUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }
}
