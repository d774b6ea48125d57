package kd.ssc.task.upgradeservice;

import static kd.ssc.task.upgradeservice.UpgradeCases.results;
import static kd.ssc.task.upgradeservice.UpgradeCases.rows;
import static kd.ssc.task.upgradeservice.UpgradeCases.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CreditUpgradeTest {

    @Test
    void oneCentreKeepsItsCreditDataAndTheOthersAreDiscardedOnce() throws Exception {
        JSONObject out = run("credit-base");
        assertEquals("true 信用基础数据升级成功 | true 信用基础数据已完成升级，不再重复执行", results(out));
        JSONArray levels = out.getJSONObject("entities").getJSONArray("task_creditlevel");
        assertEquals("100 C, 80 C, 90 D", levels.getJSONObject(0).getString("maxvalue") + " " + levels.getJSONObject(0).getString("status")
                + ", " + levels.getJSONObject(1).getString("maxvalue") + " " + levels.getJSONObject(1).getString("status")
                + ", " + levels.getJSONObject(2).getString("maxvalue") + " " + levels.getJSONObject(2).getString("status"));
        assertEquals("true", out.getJSONObject("entities").getJSONArray("task_paramcontrol").getJSONObject(0).getString("paramvalue"));
        assertEquals("11,C;12,D;21,D", rows(out, 0));
    }

    @Test
    void filesWithoutCompanyTakeTheCompanyOfTheirUser() throws Exception {
        JSONArray files = run("credit-files").getJSONObject("entities").getJSONArray("task_creditfiles");
        assertEquals(100L, files.getJSONObject(0).getLongValue("company"));
        assertEquals(null, files.getJSONObject(1).get("company"));
        assertEquals(300L, files.getJSONObject(2).getJSONObject("company").getLongValue("id"));
    }
}
