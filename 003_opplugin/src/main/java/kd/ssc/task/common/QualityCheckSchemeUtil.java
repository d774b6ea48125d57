/*
 * Turns a quality check scheme into quality tasks. For each bill row it queries task history of
 * the scheme's centre, task type and bill type ordered by id, takes the first rows as the sample,
 * and asks CreateTaskByWorkflow to create a task of the quality type for each sampled bill that
 * has none yet. Only tasks actually created are counted.
 */
package kd.ssc.task.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.create.CreateTaskByWorkflow;

/**
 * 质检方案执行
 */
public class QualityCheckSchemeUtil {

    /**
     * 执行质检方案：按业务单据分录，从共享中心已完成的该任务类型任务（task_taskhistory）中抽取样本
     * （抽检方式 "0" 按比例向上取整，否则按样本数），对未质检过的样本单据创建质检任务类型的任务。
     * 返回 num：本次创建的质检任务数
     */
    public static Map<String, Object> qualityCheckByImplement(DynamicObject scheme, boolean isAuto) {
        long qualityTaskTypeId = scheme.getLong("qualitychecktasktype.id");
        // Any sampling method other than "0" counts as a fixed sample number.
        boolean byScale = "0".equals(scheme.getString("samplingmethod"));
        CreateTaskByWorkflow creator = new CreateTaskByWorkflow();
        int num = 0;
        for (DynamicObject billRow : scheme.getDynamicObjectCollection("taskbillentry")) {
            long billTypeId = billRow.getLong("multaskbill.id");
            // Ordered by id, so repeated runs on unchanged history draw the same sample.
            DynamicObjectCollection tasks = QueryServiceHelper.query("task_taskhistory", "id,billid", new QFilter[]{
                    new QFilter("sscid", "=", scheme.getLong("ssccenter.id")),
                    new QFilter("tasktypeid", "=", scheme.getLong("tasktype.id")),
                    new QFilter("billtype", "=", billTypeId)}, "id");
            // By scale, 7 tasks at 30 percent give 210 / 100 = 2.1, rounded up to 3. By count the
            // sample is capped at the number of tasks, so 5 asked from 3 tasks gives 3.
            int sampleSize = byScale
                    ? new BigDecimal(tasks.size() * billRow.getInt("scale")).divide(new BigDecimal(100), 0, RoundingMode.CEILING).intValue()
                    : Math.min(billRow.getInt("samplenum"), tasks.size());
            // The sample is the head of the list, not a random draw.
            for (DynamicObject task : tasks.subList(0, sampleSize)) {
                String billId = task.getString("billid");
                // Looks for an existing task of the quality type for the same bill.
                boolean checked = QueryServiceHelper.exists("task_task", new QFilter[]{new QFilter("billid", "=", billId),
                        new QFilter("tasktypeid", "=", qualityTaskTypeId)});
                // createTask returns 0 when the quality task type does not exist, so only non-zero
                // ids are counted. Each created task is saved before the next check, so a bill
                // that appears twice in the sample gets one quality task.
                if (!checked && creator.createTask(qualityTaskTypeId, billTypeId, billId, 0L, "", "", 0L, "") != 0L) {
                    num++;
                }
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("num", num);
        return result;
    }
}
