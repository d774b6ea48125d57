/*
 * Runs named upgrade cases through UpgradeCases and compares text summaries. results gives each
 * run as a success flag and a message, joined by " | ". rows gives one table's rows as
 * comma-separated values joined by ";". Where two results appear, the second checks a repeated
 * run.
 */
package kd.ssc.task.upgradeservice;

import static kd.ssc.task.upgradeservice.UpgradeCases.results;
import static kd.ssc.task.upgradeservice.UpgradeCases.rows;
import static kd.ssc.task.upgradeservice.UpgradeCases.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class AchieveUpgradeTest {

    @Test
    void deptIsTheUsersMainJobDepartmentForPerUserRows() throws Exception {
        JSONObject out = run("achieve-dept");
        // Only user 1 gets a department, 502; users 2 and 3 keep 0, and the second table shows the
        // same for its two rows.
        assertEquals("1,502;2,0;3,0", rows(out, 0));
        assertEquals("1,502;2,0", rows(out, 1));
    }

    @Test
    void evaluationEntriesAreAppendedOnceAndScoresAddPeriodExtraPoints() throws Exception {
        JSONObject out = run("achieve-evaluate");
        // The second run finds no entries left to move, yet the extra-point step reports success
        // again.
        assertEquals("true 进行分录数据迁移成功。;进行额外加减分升级成功。 | true 没有需要进行分录迁移的数据。;进行额外加减分升级成功。", results(out));
        assertEquals("1,100,2,p;1,101,3,a;1,102,4,b;2,103,0,c", rows(out, 0));
        assertEquals("1,5,85;2,0,70;3,0,0", rows(out, 1));
    }

    @Test
    void extraPointProjectsMoveToTheNewKinds() throws Exception {
        assertEquals("1,1716567382384048128;2,1716567142503413760;3,9", rows(run("achieve-extrascore"), 0));
    }

    @Test
    void presetFactorsWithoutOrgGetTheRootOrgOnce() throws Exception {
        JSONObject out = run("achieve-factor");
        // The second run reports that no preset factor is left to upgrade.
        assertEquals("true 升级预置计算因子数据根组织成功。 | true 没有需要升级根组织的预置计算因子数据。", results(out));
        assertEquals("9,0,0;1711638565324341248,100,100;1712329149265421312,3,4", rows(out, 0));
    }

    @Test
    void indicatorsMoveToPresetKindsAndOldGroupsGo() throws Exception {
        JSONObject out = run("achieve-classify");
        assertEquals("true  | true ", results(out));
        assertEquals("1,1716567382384048128,1,7;2,0,1,7;1266614852818883584,0,5,100", rows(out, 0));
        assertEquals("3,0;1716567382384048128,100", rows(out, 1));
        assertEquals("1266602771419812864,100;1266610778916574208,100;1266614852818883584,100;1266616596860818432,100", rows(out, 2));
        assertEquals("0", rows(out, 3));
    }

    @Test
    void aFailedStepRollsEverythingBackAndReportsTheFailure() throws Exception {
        JSONObject out = run("achieve-classify-fail");
        // The result text is passed as the assertion message so a mismatch shows it; both tables
        // keep 0 in their second column.
        assertTrue(results(out).startsWith("false 脚本升级异常："), results(out));
        assertEquals("1,0;1265197028707835904,0", rows(out, 0));
        assertEquals("3,0;1716567382384048128,0", rows(out, 1));
    }

    @Test
    void schemeEntriesAreAppendedOncePerScheme() throws Exception {
        JSONObject out = run("achieve-scheme");
        // The first run reports 4 migrated entries and the second reports none.
        assertEquals("true 绩效考核方案分录数据迁移：4 | true 绩效考核方案分录无需要迁移的数据", results(out));
        assertEquals("1,100,4,p;1,101,5,a;1,102,6,b;2,103,0,b;2,104,1,c", rows(out, 0));
    }

    @Test
    void childrenOfOldGroupsAndTheirCopiesAreRegrouped() throws Exception {
        assertEquals("6,1716567382384048128;7,1716567382384048128;8,0", rows(run("achieve-target"), 0));
    }

    @Test
    void emptyFieldNamesComeFromTheEntityMetadataAndAFieldItLacksIsSkipped() throws Exception {
        assertEquals("1,{\"a\":{\"fieldName\":\"单据编号\",\"fieldNumber\":\"billno\"},\"b\":{\"fieldName\":\"额\",\"fieldNumber\":\"amount\"}};"
                + "2,{\"a\":{\"fieldNumber\":\"billno\"}};3,{\"a\":{\"fieldNumber\":\"billno\"}}", rows(run("calfactor-fix"), 0));
        JSONObject missing = run("calfactor-fix-missing");
        assertEquals("true null", results(missing));
        // With one field absent from the metadata, the result message is null; row 1's applier
        // keeps its empty name while row 2 is still filled.
        assertEquals("1,{\"a\":{\"fieldName\":\"\",\"fieldNumber\":\"applier\"}};2,{\"a\":{\"fieldName\":\"单据编号\",\"fieldNumber\":\"billno\"}}", rows(missing, 0));
    }

    @Test
    void blankBillNumbersAreNumberedFromTheRecordCount() throws Exception {
        // Row 1 keeps its number X1; the two blank rows get the consecutive sequence suffixes 3
        // and 4.
        assertEquals("1,X1;2,EWJJF-20240305-00000003;3,EWJJF-20240306-00000004", rows(run("extrapoint-billno"), 0));
    }
}
