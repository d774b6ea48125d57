/*
 * Runs performance-evaluation cases: the report code rule, recount, submit, audit, target save,
 * delete and disable, calculation-factor delete and save, and extra points. Each reads messages
 * and stored rows through JobOut. Numeric fields are compared with assertNum, so the stored scale
 * does not matter.
 */
package kd.ssc.task.opplugin.achieve;

import static kd.ssc.task.opplugin.JobOut.assertNum;
import static kd.ssc.task.opplugin.JobOut.messages;
import static kd.ssc.task.opplugin.JobOut.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class AchieveJobsTest {

    @Test
    void reportCodeRuleMustBeEnabled() throws Exception {
        JSONObject out = Cases.run("cases/ach-rptcode.json");
        String msg = "未配置或已禁用绩效报告编码规则，请启用编码规则后重试。";
        // Both entities get the same message, and no report row is stored.
        assertEquals(List.of("0:" + msg, "1:" + msg), messages(out));
        assertEquals(0, stored(out, "ssc_employeeachieverpt").size());
    }

    @Test
    void recountAddsThePeriodsExtraPointsPerPerson() throws Exception {
        JSONObject out = Cases.run("cases/ach-recount.json");
        // Evaluations are found by id, so their order in the output does not matter; a missing id
        // makes get throw.
        assertNum("1", stored(out, "ssc_achieveevalute", 1).get("extrapoint"));
        assertNum("81", stored(out, "ssc_achieveevalute", 1).get("score"));
        assertNum("70", stored(out, "ssc_achieveevalute", 2).get("score"));
        assertNum("0", stored(out, "ssc_achieveevalute", 3).get("extrapoint"));
        assertNum("60", stored(out, "ssc_achieveevalute", 3).get("score"));
    }

    @Test
    void submitScoresEachIndicatorWithinItsBoundsAndWeighsThem() throws Exception {
        JSONObject out = Cases.run("cases/ach-evalsubmit.json");
        // The missing actual value is reported for row 1 of entity 1, while evaluation 1 is still
        // scored and moves to status B.
        assertEquals(List.of("1:请填写“流程运营单据体”第1行：“实际值”"), messages(out));
        JSONObject bill = stored(out, "ssc_achieveevalute", 1);
        assertNum("100", bill.getJSONArray("entryentity_po").getJSONObject(0).get("poscore"));
        assertNum("10", bill.getJSONArray("entryentity_po").getJSONObject(1).get("poscore"));
        // totalscore (64) and score (65.5) are separate stored fields and are checked separately.
        assertNum("64", bill.get("totalscore"));
        assertNum("65.5", bill.get("score"));
        assertEquals("B", bill.getString("billstatus"));
    }

    @Test
    void auditAddsExtraPointsAndNeedsApprovedValues() throws Exception {
        JSONObject out = Cases.run("cases/ach-evalaudit.json");
        assertEquals(List.of("1:请填写“流程运营单据体”第2行：“核定值”"), messages(out));
        // After the audit, evaluation 1 keeps score 65.5 and moves to status C, while entity 1 is
        // refused for a missing approved value on row 2.
        assertNum("65.5", stored(out, "ssc_achieveevalute", 1).get("score"));
        assertEquals("C", stored(out, "ssc_achieveevalute", 1).getString("billstatus"));
    }

    @Test
    void targetSaveChecksScoringAndBoundsAndZeroesUnusedBounds() throws Exception {
        JSONObject out = Cases.run("cases/ach-targetsave.json");
        assertEquals(List.of("1:未填写评分方式。", "2:非额外加减分指标的指标最小值不能小于0。", "3:指标分值最大值不能小于或等于指标分值最小值。"),
                messages(out));
        // The first stored target's minscore is checked as 0, whatever scale it is printed with.
        assertNum("0", stored(out, "ssc_achievetarget").getJSONObject(0).get("minscore"));
    }

    @Test
    void targetDeleteIsRefusedWhileSchemesUseIt() throws Exception {
        JSONObject out = Cases.run("cases/ach-targetdelete.json");
        // the platform's own reference check on delete reports the same scheme rows too
        assertEquals(List.of("0:绩效考核方案”的字段“绩效指标”引用了此数据，不能被删除，方案编码【S1、S2】。",
                "0:referenced by ssc_achievescheme, cannot be deleted"), messages(out));
        // Both stored targets remain, so the refused delete removes nothing.
        assertEquals(2, stored(out, "ssc_achievetarget").size());
    }

    @Test
    void targetDisableHasNoChecksOfItsOwn() throws Exception {
        JSONObject out = Cases.run("cases/ach-targetdisable.json");
        assertEquals(List.of(), messages(out));
        // With no message at all, target 1002 is stored with enable "0".
        assertEquals("0", stored(out, "ssc_achievetarget", 1002).getString("enable"));
    }

    @Test
    void calFactorDeleteRefusesPresetAndReferencedFactors() throws Exception {
        JSONObject out = Cases.run("cases/ach-calfactordelete.json");
        assertEquals(List.of("0:该计算因子被绩效指标Cost rate所引用，不允许删除。", "1:预置计算因子不允许删除。"), messages(out));
        // Entity 0 is refused for its reference and entity 1 for being preset, and both factors
        // stay.
        assertEquals(2, stored(out, "ssc_calfactor").size());
    }

    @Test
    void calFactorSaveChecksCodeMappingAndPlugin() throws Exception {
        JSONObject out = Cases.run("cases/ach-calfactorsave.json");
        assertEquals(List.of("0:编码必须以英文字母开头，可包含大小写英文字母、数字、下划线。", "1:用户参数映射不能为空。",
                "2:该插件没有实现ICustomAchieveFactorPlugin接口。", "3:未找该java插件。"), messages(out));
        // Four entities are refused with one message each, and the first stored factor has number
        // f5.
        assertEquals("f5", stored(out, "ssc_calfactor").getJSONObject(0).getString("number"));
    }

    @Test
    void extraPointSaveKeepsScoresWithinTheTargetsBounds() throws Exception {
        JSONObject out = Cases.run("cases/ach-extrapoint.json");
        // Entity 0 is above the maximum and entity 1 below the minimum; the first stored row is
        // P3.
        assertEquals(List.of("0:加减分值大于指标分值最大值。", "1:加减分值小于指标分值最小值。"), messages(out));
        assertEquals("P3", stored(out, "ssc_extrapoints").getJSONObject(0).getString("billno"));
    }
}
