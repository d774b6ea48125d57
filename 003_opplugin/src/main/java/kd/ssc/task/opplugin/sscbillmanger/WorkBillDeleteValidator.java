/*
 * Blocks deleting a work bill that has already produced business data. For a bill whose metadata
 * exists, it collects the main table "t_" + number plus the entry tables of qualifying panels. It
 * then queries each existing table on the "fi" route. If any table has a row, it adds an error to
 * that bill.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.metadata.dao.MetadataDao;

/**
 * @Desc:  删除工单校验
 */
public class WorkBillDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject workBill = dataEntity.getDataEntity();
            String entityName = workBill.getString("number");
            boolean existMetadata = MetadataDao.checkNumber(entityName);
            /*元数据不存在，则跳过*/
            if (!existMetadata) {
                continue;
            }

            // 查询工单是否产生业务数据，产生了不允许删除
            DBRoute dbRoute = DBRoute.of("fi");
            String algoKey = this.getClass() + ".existBillBizData";
            DynamicObjectCollection entryEntity = workBill.getDynamicObjectCollection("entryentity");
            // The main table is always included; the capacity allows for one table per panel plus
            // the main one.
            Set<String> tables = new HashSet<>(entryEntity.size() + 1);
            tables.add("t_" + entityName);
            for (DynamicObject entry : entryEntity) {
                String panelType = entry.getString("ptype");
                String pCheckMeta = entry.getString("pcheckmeta");
                // Only panels with both ptype "1" and pcheckmeta "1" have entry tables checked;
                // for example panel "abc_p" gives "t_abc_p_e".
                if (!("1".equals(pCheckMeta) && "1".equals(panelType))) {
                    continue;
                }
                String panelNumber = entry.getString("pnumber");
                String tableName = "t_" + panelNumber + "_e";
                tables.add(tableName);
            }
            String querySql = "select 1 from %s";
            boolean hasBizData = false;
            // Tables that do not exist are skipped. The loop goes on querying after data is found;
            // the result stays true.
            for (String table : tables) {
                if (!DB.exitsTable(dbRoute, table)) {
                    continue;
                }
                // Any row at all counts as business data; try-with-resources closes the data set
                // on every path.
                try (DataSet ds = DB.queryDataSet(algoKey, dbRoute, String.format(querySql, table))) {
                    if (ds.isEmpty()) {
                        continue;
                    }
                    hasBizData = true;
                }
            }
            if (hasBizData) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("工单已产生业务数据，无法删除", "WorkBillDeleteValidator_1", "ssc-task-opplugin", new Object[0]));
            }

        }

    }

}
