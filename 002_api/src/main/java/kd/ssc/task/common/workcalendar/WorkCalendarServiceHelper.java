/*
 * One call handles one user over a range of days. For each day and time interval it first deletes
 * the matching task_userworktime row, then, unless the operation is a cancel, queues a fresh row.
 * All queued rows are saved together at the end.
 */
package kd.ssc.task.common.workcalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.workcalendar.SscTimeOp;

/**
 * 工作日历：用户组人员每天的请假、加班时间段
 */
public class WorkCalendarServiceHelper {

    private static final String USER_WORKTIME = "task_userworktime";

    /**
     * 从startDate至endDate的每一天，记录（请假、加班）或撤销（销假、取消加班）该人员的各时间段；
     * 同一天同一类型的同一时间段只保留一条
     */
    public static void updateUserWorkTime(Long sscid, Long userGroupId, Long userId, Date startDate, Date endDate,
                                          SscTimeOp timeOp, List<String> timeIntervals) {
        // Cancelling leave or overtime only deletes.
        boolean cancel = timeOp == SscTimeOp.CANCLELEAVE || timeOp == SscTimeOp.CANCLEOVERTIME;
        // Leave and cancel-leave both store type "1"; every other operation, a null one included,
        // stores "3".
        String timeType = timeOp == SscTimeOp.ASKFORLEAVE || timeOp == SscTimeOp.CANCLELEAVE
                ? SscTimeOp.ASKFORLEAVE.getValue() : SscTimeOp.OVERTIME.getValue();
        List<DynamicObject> records = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // Both ends are inclusive and each step keeps startDate's time of day, so a range from day
        // 1 to day 3 at the same time writes days 1, 2 and 3. If startDate's time is later than
        // endDate's, the last day is skipped.
        for (day.setTime(startDate); !day.getTime().after(endDate); day.add(Calendar.DATE, 1)) {
            // Repeated intervals are collapsed, keeping the order in which they first appear.
            for (String interval : new LinkedHashSet<>(timeIntervals)) {
                DeleteServiceHelper.delete(USER_WORKTIME, new QFilter[]{new QFilter("usergroupid", "=", userGroupId),
                        new QFilter("userid", "=", userId), new QFilter("workdate", "=", day.getTime()),
                        new QFilter("timetype", "=", timeType), new QFilter("timeinterval", "=", interval)});
                if (!cancel) {
                    DynamicObject record = BusinessDataServiceHelper.newDynamicObject(USER_WORKTIME);
                    record.set("sscid", sscid);
                    record.set("usergroupid", userGroupId);
                    record.set("userid", userId);
                    record.set("workdate", day.getTime());
                    record.set("timetype", timeType);
                    record.set("timeinterval", interval);
                    records.add(record);
                }
            }
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
    }
}
