/*
 * Adds an fflownumber column to the database table of each form whose metadata sits under the
 * ssc_workbilltemplate parent. beforeExecuteSqlWithResult gets the table names from
 * buildTableNameSet. That method asks queryEntityIdSet for the child form ids and reads each
 * form's entity metadata for its root table. Every table is then altered inside one new
 * transaction on the ssc route, and the outcome goes back through the shared success and failure
 * result builders.
 */
package kd.ssc.task.upgradeservice;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 新增通用工单模板字段，修改历史的表数据
 */
public class WorkBillFlowNumUpgradeServiceImpl implements IUpgradeService {

	/**
	 * The same table name is formatted in twice, once for the ksql_usercolumns lookup and once for
	 * the alter. A table that already has fflownumber is therefore left untouched, and rerunning
	 * the upgrade adds nothing. Existing rows receive a single space, which satisfies the not-null
	 * constraint.
	 */
	String UPD_SQL = "if not exists (select 1 from ksql_usercolumns where ksql_col_tabname = '%s' and ksql_col_name in ('fflownumber')) alter table %s add (fflownumber varchar(50) default ' ' not null )";
    /**
     * Form design ids whose parent is this fixed id, read from the sys route by queryEntityIds.
     */
    private static final String QUERY_SQL = "select fid from t_meta_formdesign where fparentid = '2LYDMCNXHB+5'";

    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        Set<String> tableNameSet = this.buildTableNameSet();
        // With no matching forms there is nothing to alter, so success is reported without opening
        // a transaction.
        if (CollectionUtils.isEmpty(tableNameSet)) {
            return buildSuccessResult();
        }

        // All alters share one new transaction. On any failure the handle is marked for rollback
        // before it closes, and a failure result is returned instead of the exception propagating.
        try (TXHandle txHandle = TX.requiresNew("ssc_task_flownum_upgrade")) {
            try {
                for (String tableName : tableNameSet) {
                    // A blank table name would produce malformed SQL, so it is skipped.
                    if (StringUtils.isEmpty(tableName)) {
                        continue;
                    }
                    String sql = String.format(UPD_SQL, tableName, tableName);
                    DB.execute(DBRoute.of("ssc"), sql);
                }
            } catch (Throwable t) {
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
        result.setLog(ResManager.loadKDString( "通用工单模板新增服务流程编码字段升级成功", "WorkBillFlowNumUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }

    /**
     * 操作失败
     */
    private static UpgradeResult buildErrorResult(Throwable e) {
        UpgradeResult result = new UpgradeResult();
        result.setErrorInfo(e.getMessage());
        result.setLog(ResManager.loadKDString( "通用工单模板新增服务流程编码字段升级失败", "WorkBillFlowNumUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
        result.setSuccess(false);
        return result;
    }

    /**
     * Maps each form id to its root entity's table. The set keeps each table once, so two forms
     * stored in the same table cause a single alter.
     */
    private Set<String> buildTableNameSet() {
        // 查询需要新增字段的实体标识集合
        Set<String> dataEntitys = queryEntityIdSet();
        if (CollectionUtils.isEmpty(dataEntitys)) {
            return new HashSet<>();
        }

        Set<String> tableNames = new HashSet<>(8);
        for (String entityId : dataEntitys) {
            // 元数据
            EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
            // 表名
            String tableName = metadata.getRootEntity().getTableName();
            tableNames.add(tableName);
        }
        return tableNames;
    }

    /**
     * Collects the fid of every t_meta_formdesign row under the fixed parent id. Each value is
     * turned into text by string concatenation.
     */
    public Set<String> queryEntityIds() {
        final String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";
        // 准备数据集
        Set<String> entityIdSet = new HashSet<>();
        try (
                DataSet resultSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("sys"),
                        QUERY_SQL)) {
            for (Row row : resultSet) {
                entityIdSet.add(row.get("fid") + "");
            }
        }
        return entityIdSet;
    }

    /**
     * 查询需要新增字段的实体标识集合
     */
    private Set<String> queryEntityIdSet() {
        // 实体标识
        Set<String> dataEntitys = new HashSet<>(8);
        // Matches form metadata whose parent form number is ssc_workbilltemplate, fetching only
        // the id.
        QFilter filter = new QFilter("parentid.number", "=", "ssc_workbilltemplate");
        DynamicObjectCollection collection = QueryServiceHelper.query("bos_formmeta", "id", new QFilter[]{filter});
        for (DynamicObject obj : collection) {
            String entityId = (String) obj.get("id");
            dataEntitys.add(entityId);
        }
        return dataEntitys;
    }
}
