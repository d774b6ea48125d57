/*
 * Runs upgrade case files through the UpgradeCases helpers, then checks the printed phase results
 * and the rows of the shown queries against fixed strings, picking each query by its position.
 */
package kd.ssc.task.upgradeservice;

import static kd.ssc.task.upgradeservice.UpgradeCases.results;
import static kd.ssc.task.upgradeservice.UpgradeCases.rows;
import static kd.ssc.task.upgradeservice.UpgradeCases.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class WorkBillUpgradeTest {

    @Test
    void textFieldsGetTheirLengthFromTheTagOrTheDefault() throws Exception {
        JSONObject out = run("field-property");
        // Row 4 expects null in both columns, and rows 1 to 3 expect a maxLength equal to the
        // length their text names.
        assertEquals("1,长度255,{\"editStyle\":0,\"maxLength\":255,\"minLength\":0};2,长度2000,{\"maxLength\":2000};"
                + "3,长度80,{\"maxLength\":80};4,null,null", rows(out, 0));
    }

    @Test
    void templateTablesGetTheFlowNumberColumnOnce() throws Exception {
        JSONObject out = run("flownum");
        assertEquals("true 通用工单模板新增服务流程编码字段升级成功 | true 通用工单模板新增服务流程编码字段升级成功", results(out));
        assertEquals("t_wb_a;t_wb_b", rows(out, 0));
        // Each expected row holds a single space as its second value.
        assertEquals("1, ;2, ", rows(out, 1));
    }

    @Test
    void baseInfoEntriesWithoutFlowNumberGetItOnce() throws Exception {
        JSONObject out = run("subentry-flownum");
        assertEquals("10,4,flownumber", rows(out, 0));
        assertEquals("服务流程编码", rows(out, 1));
    }
}
