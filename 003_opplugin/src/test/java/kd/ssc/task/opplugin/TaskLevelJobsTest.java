/*
 * Runs task-level save and delete cases and reads the printed JSON directly. result.validation
 * holds the refused entities, and entities.task_tasklevel holds the rows left stored.
 */
package kd.ssc.task.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class TaskLevelJobsTest {

    @Test
    void saveRejectsAnExistingNameAndAnEmptyNameAndStoresTheRest() throws Exception {
        JSONObject out = Cases.run("cases/tasklevel-save.json");
        JSONObject result = out.getJSONObject("result");
        // Success is false even though one entity is still stored below.
        assertFalse(result.getBooleanValue("success"));
        JSONArray messages = result.getJSONArray("validation");
        assertEquals(2, messages.size());
        assertEquals(0, messages.getJSONObject(0).getIntValue("index"));
        assertEquals("此名称已经存在。", messages.getJSONObject(0).getString("message"));
        // Entities 0 and 2 are refused; index 1 has no message.
        assertEquals(2, messages.getJSONObject(1).getIntValue("index"));
        assertEquals("名称不能为空。", messages.getJSONObject(1).getString("message"));
        JSONArray levels = out.getJSONObject("entities").getJSONArray("task_tasklevel");
        // The second of the two rows is Low, the saved entity; its id equals the first id in
        // successPkIds.
        assertEquals(2, levels.size());
        assertEquals("Low", levels.getJSONObject(1).getString("name"));
        assertEquals(result.getJSONArray("successPkIds").getLong(0), levels.getJSONObject(1).getLong("id"));
    }

    @Test
    void deleteKeepsAPresetLevelAndDeletesTheOther() throws Exception {
        JSONObject out = Cases.run("cases/tasklevel-delete.json");
        JSONArray messages = out.getJSONObject("result").getJSONArray("validation");
        assertEquals(1, messages.size());
        assertEquals(0, messages.getJSONObject(0).getIntValue("index"));
        assertEquals("系统预置任务优先级不能删除！", messages.getJSONObject(0).getString("message"));
        JSONArray levels = out.getJSONObject("entities").getJSONArray("task_tasklevel");
        assertEquals(1, levels.size());
        // Only id 11 stays; the other level is deleted.
        assertEquals(11L, levels.getJSONObject(0).getLongValue("id"));
    }
}
