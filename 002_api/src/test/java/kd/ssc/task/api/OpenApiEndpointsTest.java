/*
 * Runs open API cases for task priority and the work calendar. Each case returns both the API
 * "result" and the stored rows of the touched entities under "entities". The tests read those rows
 * to check what was written, or that nothing was written.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class OpenApiEndpointsTest {

    /**
     * Flattens the stored rows of one entity into text: the chosen fields of a row are joined by
     * spaces, and rows are joined by ", " in the order the case output lists them. For example,
     * rows {id 1, priority 90} and {id 3, priority 50} with fields id, priority give "1 90, 3 50".
     */
    private static String rows(JSONObject out, String entity, String... fields) {
        JSONArray rows = out.getJSONObject("entities").getJSONArray(entity);
        return rows.stream().map(row -> Arrays.stream(fields).map(((JSONObject) row)::getString)
                .collect(Collectors.joining(" "))).collect(Collectors.joining(", "));
    }

    @Test
    void updateTaskPrioritySetsTheTasksOfTheBillsAndAnswersBillsWithoutTask() throws Exception {
        JSONObject out = Cases.run("cases/task-priority.json");
        JSONObject result = out.getJSONObject("result");
        assertTrue(result.getBooleanValue("status"));
        // data echoes the bills that had no task, each with its id and type; in this case only
        // bill 503.
        assertEquals("[{\"billId\":\"503\",\"billType\":\"er_dailyreimbursebill\"}]", result.getString("data"));
        assertEquals("1 90, 2 90, 3 50", rows(out, "task_task", "id", "priority"));
    }

    @Test
    void updateTaskPriorityRejectsBadInput() throws Exception {
        // Each failure case is run on its own, and only its error code is checked, plus, for a
        // missing field, the message naming that field.
        assertEquals("ssc.100001", Cases.run("cases/task-priority-zero.json").getJSONObject("result").getString("errorCode"));
        assertEquals("ssc.100003", Cases.run("cases/task-priority-empty.json").getJSONObject("result").getString("errorCode"));
        JSONObject missing = Cases.run("cases/task-priority-nopriority.json").getJSONObject("result");
        assertEquals("400", missing.getString("errorCode"));
        assertTrue(missing.getString("message").contains("taskPriority"));
    }

    @Test
    void workCalendarRecordsTheIntervalsOfEachDay() throws Exception {
        JSONObject out = Cases.run("cases/workcalendar.json");
        assertTrue(out.getJSONObject("result").getBooleanValue("status"));
        // One day with two intervals gives two rows that share user, date and time type and differ
        // only in the interval.
        assertEquals("1001 2022-11-20 00:00:00 3 9:00-10:30, 1001 2022-11-20 00:00:00 3 19:00-21:00",
                rows(out, "task_userworktime", "userid", "workdate", "timetype", "timeinterval"));
    }

    @Test
    void workCalendarCancelRemovesThatIntervalOverTheRange() throws Exception {
        // After the cancel only rows 3 and 4 remain stored.
        assertEquals("3, 4", rows(Cases.run("cases/workcalendar-cancel.json"), "task_userworktime", "id"));
    }

    @Test
    void workCalendarRejectsBadInput() throws Exception {
        JSONObject bad = Cases.run("cases/workcalendar-badinterval.json");
        assertEquals("001", bad.getJSONObject("result").getString("errorCode"));
        assertTrue(bad.getJSONObject("result").getString("message").endsWith("21:00-19:00"));
        // The empty task_userworktime list shows that no row was stored once one interval was
        // rejected.
        assertTrue(bad.getJSONObject("entities").getJSONArray("task_userworktime").isEmpty());
        JSONObject noGroup = Cases.run("cases/workcalendar-nogroup.json").getJSONObject("result");
        assertEquals("001", noGroup.getString("errorCode"));
        assertTrue(noGroup.getString("message").contains("userGroupId"));
        JSONObject invalid = Cases.run("cases/workcalendar-invalid.json").getJSONObject("result");
        assertFalse(invalid.getBooleanValue("status"));
        assertEquals("400", invalid.getString("errorCode"));
        assertTrue(invalid.getString("message").contains("sscid") && invalid.getString("message").contains("timeOpType"));
    }
}
