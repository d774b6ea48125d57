/*
 * Checks the credit upgrade through UpgradeCases. It covers keeping one centre's base data and
 * discarding the rest only once, and rolling back on failure. It also covers filling companies
 * into credit files, including files past the first page.
 */
package kd.ssc.task.upgradeservice;

import static kd.ssc.task.upgradeservice.UpgradeCases.results;
import static kd.ssc.task.upgradeservice.UpgradeCases.rows;
import static kd.ssc.task.upgradeservice.UpgradeCases.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostRunner;

class CreditUpgradeTest {

    /** Each credit level as "maxvalue status", joined by ", ". */
    private static String levels(JSONObject out) {
        return out.getJSONObject("entities").getJSONArray("task_creditlevel").stream()
                .map(l -> ((JSONObject) l).getString("maxvalue") + " " + ((JSONObject) l).getString("status"))
                .collect(Collectors.joining(", "));
    }

    @Test
    void oneCentreKeepsItsCreditDataAndTheOthersAreDiscardedOnce() throws Exception {
        JSONObject out = run("credit-base");
        assertEquals("true 信用基础数据升级成功 | true 信用基础数据已完成升级，不再重复执行", results(out));
        // Level 90 ends in status D while the others stay C, and the task_paramcontrol flag is set
        // to "true", so the second run stops early.
        assertEquals("100 C, 80 C, 90 D", levels(out));
        assertEquals("true", out.getJSONObject("entities").getJSONArray("task_paramcontrol").getJSONObject(0).getString("paramvalue"));
        assertEquals("11,C;12,D;21,D", rows(out, 0));
    }

    @Test
    void aFailedDiscardRollsBackTheLevelsAndTheDataSoThatARetryFailsAlike() throws Exception {
        JSONObject out = run("credit-base-fail");
        assertEquals("false 信用基础数据升级失败 | false 信用基础数据升级失败", results(out));
        // Both runs fail with the same message, and levels and rows keep status C, so nothing from
        // the first attempt was kept.
        assertEquals("100 C, 79 C, 90 C", levels(out));
        assertEquals("12,C", rows(out, 0));
    }

    @Test
    void filesWithoutCompanyTakeTheCompanyOfTheirUser() throws Exception {
        JSONArray files = run("credit-files").getJSONObject("entities").getJSONArray("task_creditfiles");
        assertEquals(100L, files.getJSONObject(0).getLongValue("company"));
        // The second file still has no company after the upgrade, and the third keeps its own
        // company 300.
        assertEquals(null, files.getJSONObject(1).get("company"));
        assertEquals(300L, files.getJSONObject(2).getJSONObject("company").getLongValue("id"));
    }

    @Test
    void filesBeyondTheFirstPageTakeTheCompanyToo() throws Exception {
        JSONObject kase = JSON.parseObject(new String(getClass().getResourceAsStream("/cases/credit-files.json").readAllBytes(), StandardCharsets.UTF_8));
        // Appends 1000 files with ids 1001 to 2000, each for user 11 with company 0, so that more
        // than one page is needed.
        for (long id = 1001; id <= 2000; id++) {
            kase.getJSONObject("store").getJSONArray("task_creditfiles").add(JSON.parseObject("{\"id\":" + id + ",\"user\":{\"id\":11},\"company\":0}"));
        }
        JSONArray files = JSON.parseObject(HostRunner.run(kase.toJSONString())).getJSONObject("entities").getJSONArray("task_creditfiles");
        // 1001 counts the 1000 added files plus one file from the case itself, all taking company
        // 100.
        assertEquals(1001, files.stream().filter(f -> "100".equals(((JSONObject) f).getString("company"))).count());
    }
}
