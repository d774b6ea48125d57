/*
 * Checks the work-bill sync, generate, delete and define-save operations. Each test runs a case
 * file through Cases.run and compares the validation entries and stored entities. Both helpers
 * flatten JSON into one string, so a whole outcome is checked in one assertion.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class WorkBillJobsTest {

    private static String messages(JSONObject out) {
        StringBuilder text = new StringBuilder();
        for (Object m : out.getJSONObject("result").getJSONArray("validation")) {
            JSONObject info = (JSONObject) m;
            // Each entry becomes "pk level message|", for example "12 Error " followed by the
            // message and a bar; an absent pk is appended as null.
            text.append(info.getLong("pk")).append(' ').append(info.getString("level")).append(' ')
                    .append(info.getString("message")).append('|');
        }
        return text.toString();
    }

    private static String column(JSONArray rows, String name) {
        // Joins one field of each row with commas in array order; an empty array gives "", and a
        // missing field shows as null.
        return rows.stream().map(r -> ((JSONObject) r).getString(name)).reduce((a, b) -> a + "," + b).orElse("");
    }

    @Test
    void syncStoresTheTargetIdAndReportsMissingOrUnknownDataSourcesAndMissingEntities() throws Exception {
        JSONObject out = Cases.run("cases/sscbillmanger/sync.json");
        // Three bills fail, each reported under its own pk, yet the first stored bill still
        // receives the new target id.
        assertEquals("13 Error “数据源”不允许为空。|12 Error 数据源“ds_gone”不存在。|"
                + "14 Error 共享工单未生成单据实体，取消“同步集成对象”操作|", messages(out));
        JSONObject target = out.getJSONObject("entities").getJSONArray("isc_metadata_schema").getJSONObject(0);
        assertEquals("billno,billstatus,id,kdtest_desc", column(target.getJSONArray("prop_entryentity"), "prop_name"));
        JSONArray bills = out.getJSONObject("entities").getJSONArray("ssc_billmanger");
        assertEquals(target.getLong("id"), bills.getJSONObject(0).getLong("targetid"));
        assertEquals(0L, bills.getJSONObject(1).getLongValue("targetid"));
    }

    @Test
    void generateStoresTheSourceObjectAndItsIdAndReportsBillsWithoutTargetOrThatFailToBuild() throws Exception {
        JSONObject out = Cases.run("cases/sscbillmanger/gen.json");
        // The first message ends with a line break before the separator, because the operation's
        // own text ends in "\n".
        assertEquals("13 Error 工单未生成目标对象，请先进行同步集成对象操作。\n|12 Error 未同步目标对象，请先同步目标对象。|"
                + "14 Error 生成集成对象失败，请重试。|", messages(out));
        JSONObject source = out.getJSONObject("entities").getJSONArray("isc_metadata_schema").getJSONObject(2);
        assertEquals("repair_out", source.getString("number"));
        assertEquals(601L, source.getLongValue("group"));
        assertEquals(7L, source.getJSONObject("creator").getLongValue("id"));
        assertEquals("billno,desc", column(source.getJSONArray("prop_entryentity"), "prop_name"));
        JSONArray bills = out.getJSONObject("entities").getJSONArray("ssc_billmanger");
        // The first bill stores the source object's id, while getLongValue reads the second bill's
        // absent sourceid as 0.
        assertEquals(source.getLong("id"), bills.getJSONObject(0).getLong("sourceid"));
        assertEquals(0L, bills.getJSONObject(1).getLongValue("sourceid"));
    }

    @Test
    void deleteRemovesTheBillAndItsFormButRefusesBusinessDataAndFormsOfOtherApps() throws Exception {
        JSONObject out = Cases.run("cases/sscbillmanger/delete.json");
        assertEquals("12 Error 工单已产生业务数据，无法删除|"
                + "13 Error Trip：表单kdtest_trip不是扩展应用中工单生成的表单，不能删除。|", messages(out));
        JSONObject entities = out.getJSONObject("entities");
        // The refused bills 12 and 13 remain, and the form list shrinks to M2 and M3.
        assertEquals("12,13", column(entities.getJSONArray("ssc_billmanger"), "id"));
        assertEquals("M2,M3", column(entities.getJSONArray("bos_formmeta"), "id"));
    }

    @Test
    void defineSaveRejectsNumbersWithoutPrefixOrTakenAndShortenedTextFields() throws Exception {
        JSONObject out = Cases.run("cases/sscbillmanger/define.json");
        // For bill 21 each problem comes as a heading entry and a detail entry, and the warning
        // heading begins with a line break.
        assertEquals("0 Error 工单编码需要以开发商标识开头\r\n工单非预置字段需要以开发商标识开头|0 Error 编码或对应表名重复|"
                + "21 Error 字段长度不允许缩短，请修正：|21 Error Head：Note（kdtest_note）；|"
                + "21 Warning \r\n字段最大长度变更，请同步修改数据库结构：|21 Warning Head：City（kdtest_city）；|", messages(out));
        JSONArray bills = out.getJSONObject("entities").getJSONArray("ssc_billmanger");
        assertEquals(2, bills.size());
        assertEquals("kdtest_leave", bills.getJSONObject(1).getString("number"));
    }
}
