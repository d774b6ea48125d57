/*
 * Runs quality-check execution cases. The result message is itself JSON carrying num, and the new
 * quality tasks are appended to task_task.
 */
package kd.ssc.task.opplugin.quality;

import static kd.ssc.task.opplugin.JobOut.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class QualityJobsTest {

    @Test
    void executeSamplesTheSchemesFinishedTasksIntoQualityTasks() throws Exception {
        JSONObject out = Cases.run("cases/qc-execute.json");
        // num 2 matches the two new tasks at positions 1 and 2, for bills B2 and B5.
        assertEquals("{\"num\":2}", out.getJSONObject("result").getString("message"));
        JSONArray tasks = stored(out, "task_task");
        assertEquals("B2", tasks.getJSONObject(1).getString("billid"));
        assertEquals("B5", tasks.getJSONObject(2).getString("billid"));
        assertEquals(41, tasks.getJSONObject(2).getIntValue("tasktypeid"));
    }

    @Test
    void executeRunsOneSchemeAtATime() throws Exception {
        JSONObject result = Cases.run("cases/qc-execute-two.json").getJSONObject("result");
        assertEquals(false, result.getBoolean("success"));
        // With two schemes, success is false and num is -1.
        assertEquals(-1, JSONObject.parseObject(result.getString("message")).getIntValue("num"));
    }
}
