/*
 * Runs task-side upgrade cases through UpgradeCases and compares their result messages and table
 * rows as text; where two results appear, the repeated run's counts drop to 0.
 */
package kd.ssc.task.upgradeservice;

import static kd.ssc.task.upgradeservice.UpgradeCases.results;
import static kd.ssc.task.upgradeservice.UpgradeCases.rows;
import static kd.ssc.task.upgradeservice.UpgradeCases.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class TaskUpgradeTest {

    @Test
    void idsOfTheTextFieldsGoIntoTheMultiSelectTables() throws Exception {
        JSONObject out = run("approval-result");
        assertEquals("true 更新实际违规项多选基础资料2条,更新实际批退原因多选基础资料2条 | true 更新实际违规项多选基础资料0条,更新实际批退原因多选基础资料0条",
                results(out));
        // Each source row yields two rows in the multi-select tables, one for each id taken from
        // its text field.
        assertEquals("1,1700000000000000001;1,1700000000000000002", rows(out, 0));
        assertEquals("2,1700000000000000003;2,5", rows(out, 1));
    }

    @Test
    void aTextColumnWhoseMultiSelectIsFilledIsNotMigratedAgain() throws Exception {
        JSONObject out = run("approval-result-filled");
        assertEquals("true 更新实际违规项多选基础资料0条,更新实际批退原因多选基础资料1条", results(out));
        // The violation table stays empty because its multi-select is already filled; only row 4's
        // reason is migrated.
        assertEquals("", rows(out, 0));
        assertEquals("4,1700000000000000008", rows(out, 1));
    }

    @Test
    void billOperationConfigRowsAreMadeOnceAndTheParameterGoes() throws Exception {
        JSONObject out = run("billop-config");
        assertEquals("1,1,1,save;1,2,7,save;2,1,1,audit;2,2,2,audit;2,3,7,audit", rows(out, 0));
        // The parameter row is removed once the config rows are made.
        assertEquals(0, out.getJSONObject("entities").getJSONArray("task_paramcontrol").size());
    }

    @Test
    void priorityTwoLevelEntriesBecomeDefault() throws Exception {
        assertEquals("1,1;2,0;3,1", rows(run("level-entry"), 0));
    }

    @Test
    void mainBillFormAndOperationsGoToItsChildPage() throws Exception {
        assertEquals("11,form_a,op_a;12,x,y", rows(run("taskbill-child"), 0));
    }

    @Test
    void fieldMapEntriesMoveOnceToTheRuleBill() throws Exception {
        JSONObject out = run("field-map");
        assertEquals("true 业务单据字段映射数据迁移成功 | true 业务单据字段映射没有数据需要迁移", results(out));
        assertEquals("1,7,1,f1;2,0,2,f2", rows(out, 0));
        assertEquals("0", rows(out, 1));
    }

    @Test
    void firstReceiveTimeIsTheEarliestStateChange() throws Exception {
        // Row 3 gets null, having no state change to take a time from.
        assertEquals("1,2024-02-01 08:30:00;2,2024-01-01 08:00:00;3,null;5,2024-02-02 10:00:00", rows(run("first-receive"), 0));
    }

    @Test
    void stateOneIsSplitByOperationForQualityJudgeZero() throws Exception {
        JSONObject out = run("state-record");
        assertEquals("1,21,11;2,11,5;3,1,1;4,1,1", rows(out, 0));
        assertEquals("1,1,21;2,2,21", rows(out, 1));
    }

    @Test
    void defaultImageConfigWithoutImageStatesTurnsStrategy001Off() throws Exception {
        // Only strategy 001 is switched to 0, while 002 keeps 1.
        assertEquals("001,0;002,1", rows(run("image-strategy"), 0));
    }

    @Test
    void everyGlobalRowTakesTheAccountId() throws Exception {
        JSONObject out = run("scs-global");
        // The single message reports acc9, and both rows carry it.
        assertEquals("true set faccountid = acc9 successfully!", results(out));
        assertEquals("acc9;acc9", rows(out, 0));
    }
}
