/*
 * Reassigns a task to the member with the fewest processing tasks among the user groups named by
 * the distribution rules for the task's bill type. retryDistribution loads the task, asks
 * leastBusyUser for a person, and saves the task. Both methods return a failure value when nothing
 * is found.
 */
package kd.ssc.task.disRebuild.engine;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.fi.ssc.extpoint.disRebuild.disenum.DisTypeEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;

/**
 * 任务分配
 */
public class Distribution {

    /**
     * 重新分配任务：按单据类型的分配规则，从其用户组成员中选处理中任务最少的人。
     * 自动分配的任务转入处理中池待审核；智能审核不通过的任务转人工处理。返回是否分配成功
     */
    public static boolean retryDistribution(long taskId, Integer disType) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        if (task == null) {
            return false;
        }
        // Candidate users come from the task's bill type alone.
        Long userId = leastBusyUser(task.getLong("billtype"));
        if (userId == null) {
            return false;
        }
        task.set("personid", userId);
        // Only AUTO_DIS moves the task into processing, awaiting audit. For NOPASS_DIS, pool and
        // state stay as they were, and only the person and autoprocess change.
        if (DisTypeEnum.AUTO_DIS.getValue() == disType) {
            task.set("pooltype", TaskPoolTypeEnum.PROCESSING.getValue());
            task.set("state", TaskStateEnum.TO_BE_AUDIT.getValue());
        }
        // autoprocess is cleared for both distribution kinds.
        task.set("autoprocess", false);
        SaveServiceHelper.save(new DynamicObject[]{task});
        return true;
    }

    private static Long leastBusyUser(long billTypeId) {
        List<Object> groupIds = new ArrayList<>();
        // Gathers user groups from every rule with an entry for this bill type; a group named by
        // several rules is added more than once.
        for (DynamicObject row : QueryServiceHelper.query("task_disrule", "entryentity1.usergroup usergroup",
                new QFilter[]{new QFilter("entryentity.billtype", "=", billTypeId)})) {
            groupIds.add(row.get("usergroup"));
        }
        // Stays null if no member qualifies, which makes retryDistribution return false.
        Long chosen = null;
        int fewest = Integer.MAX_VALUE;
        for (DynamicObject row : QueryServiceHelper.query("task_usergroup", "entryentity.userfield userfield",
                new QFilter[]{new QFilter("id", "in", groupIds)})) {
            long userId = row.getLong("userfield");
            // Runs one count query per member row, so a user listed in several groups is counted
            // again, but always with the same result.
            int count = QueryServiceHelper.query("task_task", "id", new QFilter[]{new QFilter("personid", "=", userId),
                    new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue())}).size();
            // The strict less-than keeps the first user met on a tie, and a zero user id is never
            // chosen. For counts 3, 1, 1, the second user is picked.
            if (userId != 0L && count < fewest) {
                chosen = userId;
                fewest = count;
            }
        }
        return chosen;
    }
}
