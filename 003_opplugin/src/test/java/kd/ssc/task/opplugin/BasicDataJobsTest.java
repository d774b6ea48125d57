/*
 * Runs basic-data save, delete and disable cases through Cases.run and compares two things per
 * case. The first is the validation messages, as one string. The second is the values of one field
 * across the stored rows of the single entity in the output. job takes each case from a table row;
 * emptyPluginSave expects no message and both rows stored. messages and shown turn the printed
 * JSON into the strings being compared.
 */
package kd.ssc.task.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

/** The save, delete and disable jobs of the basic data: one case file a job. */
class BasicDataJobsTest {

    /** Row: case file | messages "index:text" (line breaks as \n, \r), "/" between | shown field | its values after the job. */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', nullValues = "-", textBlock = """
        biztype-save.json             | 0:编码已经存在。\\n\\r | number | B1,B2
        checkpoint-save.json          | 0:编码不能为空。 / 1:该检查项被任务创建规则引用，不允许修改。 / 2:此名称已经存在。 | number | C1,C3
        checkpoint-delete.json        | 0:referenced by task_taskbill_child, cannot be deleted / 0:Invoice检查项被任务创建规则引用不能删除；\\n\\r | id | 5
        checkingpoint-save.json       | 0:此编码已经存在。 / 1:名称不能为空。 | ssccenter.id | 1,2
        checkingpoint-delete.json     | 0:质检点编码为：Q1 存在引用关系不能被删除\\n\\r | id | 21
        checkingpoint-disable.json    | 0:质检点编码为：Q1 存在引用关系不能被禁用\\n\\r | enable | 1,0
        creditfiles-save.json         | 0:分数未在选择的信用等级范围内。 / 1:未设置信用等级。 | creditvalue | 79.5
        decisionitem-save.json        | 0:此名称已经存在； / 1:值不能为空； / 3:值不能为空； | number | D1,D4
        imageconfig-delete.json       | 0:此分录为预制的数据不能删除 | id | 1,2
        pending-save.json             | 0:此编码已经存在。 / 1:编码不能为空；名称不能为空。 | number | R1,R2
        rescan-save.json              | 0:此编码已经存在。 / 1:编码不能为空；名称不能为空。 | number | R1,R2
        qualitycheckscheme-save.json  | 0:名称不能为空；\\n\\r质检任务类型不能为空；\\n\\r任务分配方式不能为空；\\n\\r任务类型不能为空；\\n\\r任务期限(小时)不能为空或者0；\\n\\r结束日期不能早于起始日期；\\n\\r抽选组织不能为空；\\n\\r审批类型不能为空；\\n\\r任务分配规则不能为空；\\n\\r质检点分录列表中存在名称（P1）相同的质检点；样本数（单）不能为空或者0。 | number | S2
        qualitycheckscheme-save-nosampling.json | 0:抽检方式不能为空或者。 | number | ''
        sscunit-save.json             | 0:编码不能为空；\\n\\r | number | U1,U2,U2
        tallybill-save.json           | 0:单据编号不能为空 | billno | T001
        paramcontrol-save.json        | 0:此参数名已经存在；\\n\\r / 1:参数名不能为空；\\n\\r | paramname | p1,p2
        tasktype-save.json            | 0:名称不能为空。 / 1:此编码已经存在；任务属性不能为空。 | number | T1,T3
        tasktype-save-rows.json       | 0:分录：[1, 3]行相同\\n\\r | number | ''
        tasktype-save-batch.json      | 0:分录：[1, 3]行相同\\n\\r | number | T2,T3
        tasktype-delete.json          | 1:referenced by task_qualitycheckscheme, cannot be deleted | id | 2
        billtype-delete.json          | 1:referenced by task_taskbill, cannot be deleted | id | 2
        usergroup-save.json           | 0:名称不能为空。 / 1:请至少指定一名成员为组长。用户--Ann，已重复，重复数量：1请至少启用一名用户组成员。 | name | G1,G3
        usergroup-delete.json         | 1:referenced by task_disrule, cannot be deleted | id | 2
        withdrawal-save.json          | 0:名称不能为空。 / 1:审核扣分规则已禁用。 / 2:审核扣分规则类型不匹配。 | number | W4
        empty-outsource-delete.json   | 1:referenced by task_taskbill, cannot be deleted | id | 2
        """)
    void job(String file, String messages, String field, String shown) throws Exception {
        JSONObject out = Cases.run("cases/" + file);
        // For checkpoint-save.json, the three messages for indexes 0, 1 and 2 must come out in
        // that order, joined by " / "; an extra, missing or reordered message fails the row.
        assertEquals(messages, messages(out));
        // A '' cell is the empty string, which shown returns when the entity has no stored rows
        // left.
        assertEquals(shown, shown(out, field));
    }

    /** The plug-ins with empty bodies: each save stores both entities, the one without a name too. */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"bgitem", "businesstypes", "disrulenew", "paymethod", "imageconfig", "outsource", "unqualifiedreason"})
    void emptyPluginSave(String name) throws Exception {
        // The name picks the file: bgitem, for example, runs cases/empty-bgitem-save.json.
        JSONObject out = Cases.run("cases/empty-" + name + "-save.json");
        assertEquals("", messages(out));
        assertEquals("N1,N2", shown(out, "number"));
    }

    private static String messages(JSONObject out) {
        List<String> messages = new ArrayList<>();
        // Messages keep the order of the validation array; when there are none, the join gives "".
        for (Object item : out.getJSONObject("result").getJSONArray("validation")) {
            JSONObject message = (JSONObject) item;
            // Real line breaks become the two characters backslash-n and backslash-r. The table's
            // \\n\\r, which is backslash-n backslash-r after the text block, therefore matches a
            // message ending in a newline and a carriage return.
            messages.add(message.getIntValue("index") + ":"
                    + message.getString("message").replace("\n", "\\n").replace("\r", "\\r"));
        }
        return String.join(" / ", messages);
    }

    /** The values of a field (dots go into references) of the one entity shown. */
    private static String shown(JSONObject out, String field) {
        List<String> values = new ArrayList<>();
        JSONObject entities = out.getJSONObject("entities");
        // Only the first key of entities is read, so each case is expected to print a single
        // entity type.
        for (Object row : entities.getJSONArray(entities.keySet().iterator().next())) {
            Object value = row;
            // A dotted field walks through references: ssccenter.id reads row.ssccenter, then its
            // id. A missing last step yields null, shown as "null"; a missing middle step throws a
            // NullPointerException at the cast.
            for (String name : field.split("\\.")) {
                value = ((JSONObject) value).get(name);
            }
            values.add(String.valueOf(value));
        }
        return String.join(",", values);
    }
}
