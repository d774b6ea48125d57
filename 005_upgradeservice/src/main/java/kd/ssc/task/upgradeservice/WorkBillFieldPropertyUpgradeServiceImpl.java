/*
 * Gives each Text or TextArea work-bill field sub-entry a stored length: a display string built
 * from a localized "length" template, plus a property JSON that holds a non-zero maxLength. Every
 * matching row is read, its maxLength is taken from the stored JSON or, when missing or zero, from
 * the default config object for its field type, and both columns are rewritten. Updates are
 * batched every 1000 rows inside one new transaction. A failure marks the transaction for rollback
 * and returns a failed result instead of throwing.
 */
package kd.ssc.task.upgradeservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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
import kd.ssc.task.business.workbill.fieldcfg.TextAreaFieldCfg;
import kd.ssc.task.business.workbill.fieldcfg.TextFieldCfg;

/**
 * 工单字段属性升级服务
 */
public class WorkBillFieldPropertyUpgradeServiceImpl implements IUpgradeService {

    // 查询工单字段子分录，文本、文本框fdetailid,ffieldtype,ffieldpropertyjson_tag
    private static final String QUERY_FIELD_ENTRY = "select fdetailid,ffieldtype,ffieldpropertyjson_tag from t_tk_field_subentry " +
            "where ffieldtype in('Text','TextArea') order by fdetailid";
    // 更新工单字段属性（长度）
    private static final String UPDATE_PROPERTY_SQL = "update t_tk_field_subentry set ffieldproperty = ?, ffieldpropertyjson_tag = ? where fdetailid = ?";


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";

        // The whole pass runs in one new transaction, so a failure in a later batch also undoes
        // the batches already sent.
        try (TXHandle txHandle = TX.requiresNew("ssc_task_work_bill_field_property_upgrade")){
            try {
                // 升级工单字段属性
                workBillFieldPropertyUpgrade(algoKey);
            } catch (Throwable e) {
                // 步骤失败，记录日志回滚事务
                txHandle.markRollback();
                result.setErrorInfo(e.getMessage());
                result.setLog(ResManager.loadKDString("工单字段属性变更记录升级失败", "WorkBillFieldPropertyUpgradeServiceImpl_0",
                        "ssc-task-upgradeservice"));
                result.setSuccess(false);
                return result;
            }
        }

        result.setLog(ResManager.loadKDString("工单字段属性变更记录升级成功", "WorkBillFieldPropertyUpgradeServiceImpl_1",
                "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }

    private void workBillFieldPropertyUpgrade(String algoKey) {
        // The query keeps only Text and TextArea rows, so ffieldtype is never null when compared
        // below.
        try (DataSet dataSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_FIELD_ENTRY)) {
            // Initial capacity above 1000 lets a full batch fit without the list growing.
            List<Object[]> params = new ArrayList<>(1100);
            for (Row row : dataSet) {
                Long fdetailid = row.getLong("fdetailid");
                String ffieldtype = row.getString("ffieldtype");
                String ffieldpropertyjsonTag = row.getString("ffieldpropertyjson_tag");

                TextFieldCfg fieldCfg;
                // Any type other than "Text" gets the TextArea config; assigning it to a
                // TextFieldCfg variable works because TextAreaFieldCfg is a subtype.
                if (ffieldtype.equals("Text")){
                    fieldCfg = new TextFieldCfg();
                } else {
                    fieldCfg = new TextAreaFieldCfg();
                }
                // The default length is used as-is when the stored JSON is empty.
                int maxLength = fieldCfg.getMaxLength();
                if (StringUtils.isEmpty(ffieldpropertyjsonTag)){
                    // An empty stored JSON is replaced with the whole default config serialized,
                    // not just a maxLength entry.
                    ffieldpropertyjsonTag = JSON.toJSONString(fieldCfg);
                } else {
                    JSONObject jsonObject = JSON.parseObject(ffieldpropertyjsonTag);
                    // getIntValue returns 0 when the key is absent, so a missing maxLength and an
                    // explicit 0 both take the default. A non-zero value, such as 500, leaves the
                    // JSON text unchanged.
                    maxLength = jsonObject.getIntValue("maxLength");
                    if (maxLength == 0){
                        maxLength = fieldCfg.getMaxLength();
                        jsonObject.put("maxLength", maxLength);
                        ffieldpropertyjsonTag = jsonObject.toJSONString();
                    }
                }

                // The localized template is filled with the chosen length; for example, 500 fills
                // the %s with "500".
                String fieldProperty = String.format(ResManager.loadKDString("长度%s", "WorkBillFieldPropertyUpgradeServiceImpl_2",
                        "ssc-task-upgradeservice"), maxLength);

                // Every row is written, including rows whose JSON did not change, so the display
                // property is refreshed everywhere.
                params.add(new Object[]{fieldProperty, ffieldpropertyjsonTag, fdetailid});

                // Flushes every 1000 rows and clears the list; the remainder is sent after the
                // loop.
                if (params.size() == 1000) {
                    //每1000条数据执行一次
                    DB.executeBatch(DBRoute.of("ssc"), UPDATE_PROPERTY_SQL, params);
                    params.clear();
                }

            }
            //执行最后的数据
            if (params.size() > 0) {
                DB.executeBatch(DBRoute.of("ssc"), UPDATE_PROPERTY_SQL, params);
            }
        }
    }
}
