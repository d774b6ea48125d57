/*
 * Runs monitoring cases for retrying exception records and saving scenario types, read through
 * JobOut.
 */
package kd.ssc.task.opplugin.monitor;

import static kd.ssc.task.opplugin.JobOut.messages;
import static kd.ssc.task.opplugin.JobOut.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class MonitorJobsTest {

    @Test
    void retryCreatesOrDistributesTheTaskAndRecordsTheOutcome() throws Exception {
        JSONObject out = Cases.run("cases/mon-retry.json");
        // Messages keep the order of the validation array, so here index 0 comes after indexes 1
        // and 2.
        assertEquals(List.of("1:只有未处理状态的异常才可以重试。", "2:该单据已创建任务，不能重复创建。", "0:EX5： 重试失败。"), messages(out));
        assertEquals("[1,4]", out.getJSONObject("result").getString("successPkIds"));
        // Records 1 and 4 succeeded and record 5 failed. Both the status and the first
        // handle_entry result are "1" for success and "0" for failure, and handler 9 is set in
        // every case.
        for (long id : new long[]{1, 4, 5}) {
            JSONObject record = stored(out, "ssc_exceptionrecord", id);
            assertEquals(id == 5 ? "0" : "1", record.getString("status"));
            assertEquals(id == 5 ? "0" : "1", record.getJSONArray("handle_entry").getJSONObject(0).getString("handling_result"));
            assertEquals(9, record.getJSONArray("handle_entry").getJSONObject(0).getIntValue("handler"));
        }
        JSONArray tasks = stored(out, "task_task");
        // There are three tasks in all, and the third is the newly created one.
        assertEquals(3, tasks.size());
        JSONObject created = tasks.getJSONObject(2);
        assertEquals("B-2", created.getString("billid"));
        assertEquals("11", created.getString("state"));
        JSONObject distributed = stored(out, "task_task", 502);
        assertEquals(8, distributed.getIntValue("personid"));
        assertEquals("21", distributed.getString("state"));
    }

    @Test
    void scenarioTypeSaveRefusesAnotherTypesCode() throws Exception {
        JSONObject out = Cases.run("cases/mon-scenariosave.json");
        // Type 1 keeps its name and there are still two types, so the refused save stored no new
        // type.
        assertEquals(List.of("0:保存失败，编码已经存在（SYS_SCENARIO_1-Create task）*该编码及对应的场景类型名称。"), messages(out));
        assertEquals("Create a task", stored(out, "ssc_scenario_type", 1).getString("name"));
        assertEquals(2, stored(out, "ssc_scenario_type").size());
    }
}
