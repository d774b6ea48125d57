/*
 * Copies the ids held as JSON array text in the approval result's realbreakrule and realwithdrawal
 * columns into the multi-select tables t_tk_realbreakrule and t_tk_frealwithdrawal. It handles
 * only rows whose text is not blank and whose multi-select has no entry yet. Matching rows are
 * read once, and putParams turns each text into {fid, basedataid} pairs. Each list then gets one
 * generated primary key per pair before a single batch insert on the ssc route, and the log
 * reports how many pairs went into each table.
 */
package kd.ssc.task.upgradeservice;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 审批结果单多选基础资料数据迁移服务
 */
public class ApprovalResultDataUpgradeServiceImpl implements IUpgradeService {

    /**
     * Runs after the upgrade SQL. The result is marked successful whenever no exception escapes,
     * with the counts of inserted pairs in the log.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult upgradeResult = new UpgradeResult();
        //1.提取数据:实际违规项不为空且实际违规项多选基础资料为空的数据 实际批退原因同理
        QFilter qFilter = new QFilter("realbreakrule","!="," ").and(QFilter.isNull("newrealbreakrule.pkid"));
        QFilter qFilter2 = new QFilter("realwithdrawal","!="," ").and(QFilter.isNull("newrealwithdrawal.pkid"));
        //2.处理数据-往新的多选里面插数
        List<Object[]> newrealbreakruleParams = new ArrayList<>(10);
        List<Object[]> newrealwithdrawalParams = new ArrayList<>(10);
        // The ids of each filter's rows are read first; one query then reads the rows that match
        // either filter, and each text column is parsed only for the rows of its own filter, so a
        // multi-select that is already filled gets nothing again.
        Set<Long> realbreakruleIds = QueryServiceHelper.query("task_approval_result", "id", qFilter.toArray()).stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        Set<Long> realwithdrawalIds = QueryServiceHelper.query("task_approval_result", "id", qFilter2.toArray()).stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        try (final DataSet dataSet = QueryServiceHelper.queryDataSet("ApprovalResultDataUpgradeServiceImpl", "task_approval_result", "id,realbreakrule,realwithdrawal", qFilter.or(qFilter2).toArray(), null)) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                long id = next.getLong("id");
                // Both columns are read for every matched row, even when only one filter matched
                // it. They are trimmed so the bracket test in putParams sees the JSON text itself.
                String realbreakrule = next.getString("realbreakrule").trim();
                String realwithdrawal = next.getString("realwithdrawal").trim();
                // For example, id 42 with text [7,9] that matched only the first filter yields
                // {42,7} and {42,9} for realbreakrule and nothing for realwithdrawal.
                if (realbreakruleIds.contains(id)) {
                    putParams(realbreakrule, value -> newrealbreakruleParams.add(new Object[]{id, value}));
                }
                if (realwithdrawalIds.contains(id)) {
                    putParams(realwithdrawal, value -> newrealwithdrawalParams.add(new Object[]{id, value}));
                }
            }
        }

        if (!newrealbreakruleParams.isEmpty()) {
            // One new key is requested per pair, and ids[i] goes with entry i, so both have the
            // same length.
            long[] ids = DB.genLongIds("t_tk_realbreakrule", newrealbreakruleParams.size());
            for (int i = 0; i < newrealbreakruleParams.size(); i++) {
                Object[] objects = newrealbreakruleParams.get(i);
                long id = ids[i];
                // Prepending makes the entry {new pkid, fid, basedataid}, for example {pk, 42, 7},
                // which matches the column order of the insert below.
                Object[] param = ArrayUtils.addFirst(objects, id);
                newrealbreakruleParams.set(i, param);
            }
            DB.executeBatch(DBRoute.of("ssc"), "insert into t_tk_realbreakrule(fpkid,fid,fbasedataid) values (?,?,?)", newrealbreakruleParams);
        }
        String msg = ResManager.loadKDString("更新实际违规项多选基础资料%s条", "ApprovalResultDataUpgradeServiceImpl_0", "ssc-task-upgradeservice");
        // The count is the number of pairs inserted, not the number of approval results.
        upgradeResult.setLog(String.format(msg, newrealbreakruleParams.size()));

        if (!newrealwithdrawalParams.isEmpty()) {
            long[] ids = DB.genLongIds("t_tk_frealwithdrawal", newrealwithdrawalParams.size());
            for (int i = 0; i < newrealwithdrawalParams.size(); i++) {
                Object[] objects = newrealwithdrawalParams.get(i);
                long id = ids[i];
                Object[] param = ArrayUtils.addFirst(objects, id);
                newrealwithdrawalParams.set(i, param);
            }
            DB.executeBatch(DBRoute.of("ssc"), "insert into t_tk_frealwithdrawal(fpkid,fid,fbasedataid) values (?,?,?)", newrealwithdrawalParams);
        }
        msg = ResManager.loadKDString("更新实际违规项多选基础资料%1$s条,更新实际批退原因多选基础资料%2$s条", "ApprovalResultDataUpgradeServiceImpl_1", "ssc-task-upgradeservice");
        // The log is set again with both counts once the second table has been handled.
        upgradeResult.setLog(String.format(msg, newrealbreakruleParams.size(), newrealwithdrawalParams.size()));
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

    /**
     * Text that is not wrapped in brackets is ignored. Array elements that parse as whole numbers
     * (Integer for a small id, Long otherwise) are passed on as Long, so an empty array or other
     * element types add nothing.
     */
    private void putParams(String jsonText, Consumer<Object> consumer) {
        if (jsonText.startsWith("[") && jsonText.endsWith("]")) {
            // Text that starts and ends with brackets but is not valid JSON makes parseArray
            // throw, and nothing here catches it.
            JSONArray jsonArray = JSONArray.parseArray(jsonText);
            for (Object o : jsonArray) {
                if (o instanceof Long || o instanceof Integer) {
                    consumer.accept(((Number) o).longValue());
                }
            }
        }
    }

}
