/*
 * Adds a preset flownumber field to each sub-entry that belongs to an fs_baseinfo panel entry and
 * still lacks it. Per entry, a field row and a zh_CN name row are prepared, sharing a generated
 * detail id. Both batches are then written in one new transaction on the ssc route.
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
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 新增工单相关单据：基础信息分录分录添加服务流程编码字段
 */
public class WorkBillSubEntryFlowNumUpgradeServiceImpl implements IUpgradeService {
    private static final Log log = LogFactory.getLog(WorkBillSubEntryFlowNumUpgradeServiceImpl.class);
    /**
     * Returns one row per fentryid with its largest fseq. The not in clause drops entries that
     * already have flownumber, so a second run inserts nothing.
     */
    private static final String QUERY_SQL = "select a.fentryid,max(a.fseq) as max_fseq from t_tk_field_subentry a,t_tk_panel_entry b"
                                +" where a.fentryid = b.fentryid"
                                +" and b.fpnumber ='fs_baseinfo'"
                                +" and a.fentryid not in (select fentryid from t_tk_field_subentry where ffieldnumber ='flownumber')"
                                +" group by a.fentryid";
    /**
     * The placeholders are the entry id, the new detail id and the sequence; every other value is
     * a constant.
     */
    private static final String INSERT_SQL0 = "INSERT INTO t_tk_field_subentry (fentryid, fdetailid, fseq, ffieldnumber, ffieldname, ffieldproperty, fisvisible, fismust, ffieldpropertyjson, ffieldpropertyjson_tag, fispreset, ffieldapid, ffieldtype, ffcheckmeta) VALUES(?, ?, ?, 'flownumber', '服务流程编码', ' ', '0', '0', ' ', '{\"editStyle\":0,\"maxLength\":50,\"minLength\":0}', '1', 'zGnvI0Yp3H', 'Text', '1')";
    /**
     * The second placeholder takes the same detail id as the matching INSERT_SQL0 row.
     */
    private static final String INSERT_SQL1 = "INSERT INTO t_tk_field_subentry_l (fpkid, fdetailid, flocaleid, ffieldname) VALUES(?, ?, 'zh_CN', '服务流程编码')";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        final String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";
        List<Object[]> subEntryParams = new ArrayList<>(16);
        List<Object[]> subEntryLparams = new ArrayList<>(16);

        // 准备数据集
        try (DataSet resultSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"),QUERY_SQL)) {
            for (Row row : resultSet) {
                // Ids are generated while reading, so index i of both lists describes the same new
                // field. For example, an entry whose max fseq is 7 gets the field at fseq 8.
                long subEntryId =  DB.genLongId("t_tk_field_subentry");
                subEntryParams.add(new Object[] { row.get("fentryid"), subEntryId, Integer.parseInt(row.get("max_fseq").toString())+1});
                subEntryLparams.add(new Object[] { DB.genStringId("t_tk_field_subentry_l"), subEntryId });
            }
        }
        // An empty list means no qualifying entry lacks the field, so nothing is written.
        if (CollectionUtils.isEmpty(subEntryParams)){
            log.info("No need to upgrade.");
            return buildSuccessResult();
        }

        // Field rows are inserted before their name rows, and both batches commit or roll back
        // together. On error the exception is logged and a failure result is returned.
        try (TXHandle txHandle = TX.requiresNew("ssc_task_subentry_flownum_upgrade")) {
            try {
                DB.executeBatch(DBRoute.of("ssc"), INSERT_SQL0, subEntryParams);
                DB.executeBatch(DBRoute.of("ssc"), INSERT_SQL1, subEntryLparams);
            } catch (Throwable t) {
                log.error("upgrade error",t);
                txHandle.markRollback();
                return buildErrorResult(t);
            }
        }
        return buildSuccessResult();
    }

    /**
     * 操作成功
     */
    private static UpgradeResult buildSuccessResult() {
        UpgradeResult result = new UpgradeResult();
        result.setLog(ResManager.loadKDString( "历史工单新增服务流程编码字段升级成功。", "WorkBillSubEntryFlowNumUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }

    /**
     * 操作失败
     */
    private static UpgradeResult buildErrorResult(Throwable e) {
        UpgradeResult result = new UpgradeResult();
        result.setErrorInfo(e.getMessage());
        result.setLog(ResManager.loadKDString( "历史工单新增服务流程编码字段升级失败。", "WorkBillSubEntryFlowNumUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
        result.setSuccess(false);
        return result;
    }
}
