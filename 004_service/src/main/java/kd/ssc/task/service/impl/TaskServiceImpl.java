/*
 * Serves task priority changes and user credit look-ups over the platform's business data.
 * updateTaskPriority loads the task_task rows of each requested bill, sets their priority and
 * saves them bill by bill, collecting the bills that have no tasks. Both credit methods share
 * creditFile and creditLevel. creditFile finds the user's task_creditfiles record whose status is
 * not D, or throws. creditLevel turns the referenced task_creditlevel record into an object
 * holding id, number and name.
 */
package kd.ssc.task.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.ssc.task.service.ITaskService;

/**
 * 任务服务（ITaskService）的实现：修改任务优先级、按用户取信用等级及信用信息。
 * 接口的其他方法在此没有实现，调用时抛出UnsupportedOperationException。
 */
public class TaskServiceImpl implements ITaskService {

    /**
     * 把各单据（billId、billType）的任务的优先级改为priority，返回没有任务的单据
     */
    @Override
    public List<Map<String, Object>> updateTaskPriority(List<Map<String, Object>> taskIdList, Integer priority) {
        // Bills without tasks are handed back as the very same maps the caller passed in.
        List<Map<String, Object>> noTaskBills = new ArrayList<>();
        for (Map<String, Object> bill : taskIdList) {
            // Both billid and the bill type number must match, so tasks with the same bill id
            // under another type are left alone.
            DynamicObject[] tasks = BusinessDataServiceHelper.load("task_task", "id,priority", new QFilter[]{
                    new QFilter("billid", "=", bill.get("billId")), new QFilter("billtype.number", "=", bill.get("billType"))});
            // A bill with no task is only recorded, not treated as an error, and the loop moves on
            // to the next bill.
            if (tasks.length == 0) {
                noTaskBills.add(bill);
                continue;
            }
            for (DynamicObject task : tasks) {
                task.set("priority", priority);
            }
            // Saves once per bill, so tasks of earlier bills have already been passed to save when
            // a later load or save throws.
            SaveServiceHelper.save(tasks);
        }
        return noTaskBills;
    }

    /**
     * 用户（userid）的信用等级：{"id","number","name"}
     */
    @Override
    public String getCreditLevelByUserId(Map<String, Object> uMap) {
        // Throws the same KDException as creditFile when the user has no file outside status D.
        return creditLevel(creditFile(uMap)).toJSONString();
    }

    /**
     * 用户（userid）的信用信息：{"userid","creditvalue","creditlevel":{"id","number","name"}}
     */
    @Override
    public String getCreditInfoByUserId(Map<String, Object> uMap) {
        DynamicObject file = creditFile(uMap);
        JSONObject info = new JSONObject();
        // userid echoes the value from the request map, not the user stored on the file.
        info.put("userid", uMap.get("userid"));
        info.put("creditvalue", file.getBigDecimal("creditvalue"));
        // The level is nested as an object built the same way as getCreditLevelByUserId's result.
        info.put("creditlevel", creditLevel(file));
        return info.toJSONString();
    }

    /**
     * 用户未弃用的信用档案，没有时抛出KDException
     */
    private DynamicObject creditFile(Map<String, Object> uMap) {
        // Files with status D are excluded, so a user whose only file has that status gets the
        // exception below.
        DynamicObject file = BusinessDataServiceHelper.loadSingle("task_creditfiles", "id,user,creditlevel,creditvalue",
                new QFilter[]{new QFilter("user", "=", uMap.get("userid")), new QFilter("status", "!=", "D")});
        if (file == null) {
            // The requested userid is formatted into the localised text, so a missing userid shows
            // as null.
            throw new KDException(new ErrorCode("ssc.credit.001", String.format(ResManager.loadKDString("用户%s没有信用档案。",
                    "TaskServiceImpl_0", "ssc-task-service", new Object[0]), uMap.get("userid"))));
        }
        return file;
    }

    private JSONObject creditLevel(DynamicObject file) {
        DynamicObject level = BusinessDataServiceHelper.loadSingle(file.getLong("creditlevel.id"), "task_creditlevel");
        JSONObject json = new JSONObject();
        // When no level record is found, all three fields stay null; fastjson's toJSONString drops
        // null values by default, so the level then serialises as {}.
        json.put("id", level == null ? null : level.getPkValue());
        json.put("number", level == null ? null : level.getString("number"));
        json.put("name", level == null ? null : level.getString("name"));
        return json;
    }

    @Override
    public void imageReady(String imageId) {
        // This override and each one after it throw UnsupportedOperationException without a
        // message, so only the three methods above do any work.
        throw new UnsupportedOperationException();
    }

    @Override
    public long createTask(Map task) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long createTaskByWf(long wfTaskId, long srcBizId, String wfName, long userId, String wfLink,
                               String billNo, long orgId, String entryEntNo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void execute(String operationKey, String entityNumber, DynamicObject[] entityObjects, List result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuditMessage(Map pram) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addWFCommon(DynamicObject[] billList, String wfLink, String wfName, Long userId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateWFNameAndPerson(DynamicObject[] billList, String wfName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateWFNameAndPersonNocheckPerson(DynamicObject[] billList, String wfName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] reqBoardData(Map<Object, Object> uMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getExpenseBoardShowData(Map<Object, Object> uMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getExpenseBoardOrgData(Map<Object, Object> uMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getIncomeReceiptBoardData(Map<Object, Object> uMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean createParTaskByWf(String entityNumber, Long billId, Long[] userId, long shareTaskId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canWithdraw(String billNo, String entityNumber, long instanceId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean modifyWfAuditMsg(Long billId, Long instanceId, String auditMsg, List<IApprovalRecordItem> recordItems) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> modifyWfAuditMsgNew(Long billId, Long instanceId, String auditMsg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean uploadImage(Map<String, ImageInfo> imageInfos) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> updateTaskSuspendedState(Map<String, Object> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long[] deleteTaskAfterProcessAbandon(List<Long> wfForDelete) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean taskWithdrawFromSSC(String instanceId, String entityNumber) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean createTaskAfterWithdraw(Long billId, Long instanceId) {
        throw new UnsupportedOperationException();
    }
}
