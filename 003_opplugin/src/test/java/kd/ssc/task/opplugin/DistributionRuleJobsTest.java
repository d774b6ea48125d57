/*
 * Runs distribution-rule save and delete cases and checks them with TaskRuleJobsTest's helpers.
 * The message list ends with an ok entry listing the successful ids, and shown joins one field
 * over the stored rows of task_disrule.
 */
package kd.ssc.task.opplugin;

import static kd.ssc.task.opplugin.TaskRuleJobsTest.messages;
import static kd.ssc.task.opplugin.TaskRuleJobsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class DistributionRuleJobsTest {

    @Test
    void disRuleSaveChecksNamesEntriesAndDuplicateBillTypes() throws Exception {
        JSONObject out = Cases.run("cases/disrule-save.json");
        // Entities 1 and 2 are refused, with two and three messages; only 100001 is saved, and it
        // joins the existing 601 in the store.
        assertEquals(List.of("1:名称不能为空。", "1:单据类型--Expense，已重复，重复数量：1；", "2:此编码已经存在。", "2:用户组不能为空",
                "2:单据范围必须录入", "ok[100001]"), messages(out));
        assertEquals("601,100001", shown(out, "task_disrule", "id"));
    }

    @Test
    void distributionRuleSaveRejectsAnExistingNumberOfAnyCentreForNewRules() throws Exception {
        JSONObject out = Cases.run("cases/distributionrule-save.json");
        assertEquals(List.of("1:编码已存在", "ok[100001,601]"), messages(out));
        assertEquals("Old renamed,New", shown(out, "task_disrule", "name"));
    }

    @Test
    void deleteIgnoresReferencesFromTheRuleQuery() throws Exception {
        JSONObject out = Cases.run("cases/disrule-delete.json");
        // Deleting removes 601 and 603, so 602 is the only row left.
        assertEquals(List.of("1:referenced by task_qualitycheckscheme, cannot be deleted", "ok[601,603]"), messages(out));
        assertEquals("602", shown(out, "task_disrule", "id"));
    }
}
