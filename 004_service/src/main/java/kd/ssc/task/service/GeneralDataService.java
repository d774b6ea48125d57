package kd.ssc.task.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface GeneralDataService {

    /**
     * userId is a primitive long, so callers cannot pass null.
     */
    public Map<String, Object> getPermSSCAndRoleByUserId(long userId);

    /**
     * 按节点查询流程数量
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    public List<Map<String, Object>> getTaskWfStaticsByNode(Date start, Date end);

    /**
     * 按人员查询流程数量
     *
     * @param start 开始时间
     * @param end   结束时间
     */
    public List<Map<String, Object>> getTaskWfStaticsByUser(Date start, Date end);

    /**
     * The bill id is a String here, not a long.
     */
    public Map<String, Object> getApprovalRecordByBillId(String entryBillId);

}
