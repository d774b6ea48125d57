/*
 * Runs the smart customer-service operations from case files: each test hands a case path to
 * Cases.run and checks the returned JSON. In that JSON, "result" holds validation messages or a
 * success flag and message, "entities" the stored records by entity name, "ai" the records on the
 * AI side, and "sql" the rows written by SQL. The helpers only reshape that JSON, so a whole list
 * of ids, fields or messages is compared in one assertion.
 */
package kd.ssc.task.opplugin.smartcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class SmartcsJobsTest {

    /**
     * Returns the index-th value of the "sql" object in the order its values() yields; an index
     * past the end throws ArrayIndexOutOfBoundsException.
     */
    private static JSONArray sql(JSONObject out, int index) {
        return (JSONArray) out.getJSONObject("sql").values().toArray()[index];
    }

    private static JSONObject byId(JSONArray rows, long id) {
        // Compares with getLongValue, so a row without an id counts as 0; when nothing matches it
        // returns null, and a chained getter then throws NullPointerException.
        return rows.stream().map(r -> (JSONObject) r).filter(r -> r.getLongValue("id") == id).findFirst().orElse(null);
    }

    private static List<String> column(JSONArray rows, String field) {
        return rows.stream().map(r -> ((JSONObject) r).getString(field)).collect(Collectors.toList());
    }

    private static List<Long> ids(JSONArray rows) {
        return rows.stream().map(r -> ((JSONObject) r).getLong("id")).collect(Collectors.toList());
    }

    private static List<String> messages(JSONObject out) {
        // The order of the validation array is kept, so each expected list also fixes the order of
        // the reports.
        return out.getJSONObject("result").getJSONArray("validation").stream()
                .map(m -> ((JSONObject) m).getString("message")).collect(Collectors.toList());
    }

    @Test
    void areaSaveAddsNewAreasUpdatesKnownOnesAndAssignsTheirOrgs() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/area-save.json");
        assertEquals(List.of("没有授权共享中心的查询权限。", "AI: no area with id 900007"), messages(out));
        JSONArray areas = out.getJSONObject("entities").getJSONArray("som_knowledge_area");
        JSONArray aiAreas = out.getJSONObject("ai").getJSONArray("areas");
        assertEquals(2, aiAreas.size());
        // The new area is expected after the existing rows: at index 2 locally and at index 1 on
        // the AI side.
        JSONObject added = areas.getJSONObject(2);
        JSONObject aiAdded = aiAreas.getJSONObject(1);
        // The local row keeps the link: aiareaid and aiqaid must equal the id and qaId the AI side
        // gave out.
        assertEquals(aiAdded.getLong("id"), added.getLong("aiareaid"));
        assertEquals(aiAdded.getLong("qaId"), added.getLong("aiqaid"));
        // org 102 is pruned for want of permission; the role goes along by name
        assertEquals(List.of("100", "101"), aiAdded.getJSONObject("orgs").keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("SSC West", aiAdded.getJSONObject("orgs").getString("101"));
        assertEquals("Agent", aiAdded.getJSONObject("roles").getString("R1"));
        assertEquals("Expense claims", aiAreas.getJSONObject(0).getString("name"));
        assertEquals(900001L, byId(areas, 11).getLongValue("aiareaid"));
        assertEquals("Travel", byId(areas, 12).getString("name"));
        // the old assignment to 102 is cancelled; each saved area is assigned to 101
        assertEquals(List.of("11", added.getString("id")), column(sql(out, 0), "fdataid"));
        assertEquals(List.of("101", "101"), column(sql(out, 0), "fuseorgid"));
        assertEquals("12", sql(out, 1).getJSONObject(0).getString("fdataid"));
    }

    @Test
    void areaDeleteRemovesAreasOnBothSidesUnlessTheAiStillHoldsTheirSubjects() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/area-delete.json");
        // AI area 900002 refuses, and both it and local area 12 remain, so a failed AI delete
        // keeps the local row too.
        assertEquals(List.of("AI: area 900002 still holds subjects"), messages(out));
        assertEquals(List.of(12L, 14L), ids(out.getJSONObject("entities").getJSONArray("som_knowledge_area")));
        assertEquals(List.of(900002L, 900004L), ids(out.getJSONObject("ai").getJSONArray("areas")));
        assertEquals("12", sql(out, 0).getJSONObject(0).getString("fdataid"));
    }

    @Test
    void clearRemovesQuestionsSubjectsAndAreasWithAnAiIdOnBothSides() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/area-clear.json");
        // Success is expected although areas 13 and 14 and info 25 remain, so records without an
        // AI id are skipped rather than failed.
        assertTrue(out.getJSONObject("result").getBooleanValue("success"));
        assertEquals(List.of(13L, 14L), ids(out.getJSONObject("entities").getJSONArray("som_knowledge_area")));
        assertEquals(List.of(25L), ids(out.getJSONObject("entities").getJSONArray("som_knowledge_info")));
        JSONObject ai = out.getJSONObject("ai");
        assertEquals(List.of(900004L), ids(ai.getJSONArray("areas")));
        assertEquals(List.of(900014L), ids(ai.getJSONArray("subjects")));
        assertTrue(ai.getJSONArray("questions").isEmpty());
        assertTrue(sql(out, 0).isEmpty());
        assertEquals(List.of("25"), column(sql(out, 1), "fid"));
    }

    @Test
    void clearStopsWhenTheAiHoldsQuestionsThatTheStoreDoesNotKnow() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/area-clear-ai-fails.json");
        // The AI refusal for subject 900011 becomes the result message, and one stored area and
        // one SQL row remain.
        assertEquals("AI: subject 900011 still holds questions", out.getJSONObject("result").getString("message"));
        assertEquals(1, out.getJSONObject("entities").getJSONArray("som_knowledge_area").size());
        assertEquals(1, sql(out, 0).size());
    }

    @Test
    void totalSyncAddsEveryAreaAndSubjectAnewAndLogsWhatFails() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/area-total-sync.json");
        JSONObject ai = out.getJSONObject("ai");
        JSONArray areas = out.getJSONObject("entities").getJSONArray("som_knowledge_area");
        JSONArray infos = out.getJSONObject("entities").getJSONArray("som_knowledge_info");
        // Expected AI ids are read back from the local rows. The ids written locally must
        // therefore be those the AI side returned, in the order of areas 11 and 12 and infos 21
        // and 23.
        assertEquals(List.of(byId(areas, 11).getLong("aiareaid"), byId(areas, 12).getLong("aiareaid")), ids(ai.getJSONArray("areas")));
        assertEquals(List.of(byId(infos, 21).getLong("aisubjectid"), byId(infos, 23).getLong("aisubjectid")),
                ids(ai.getJSONArray("subjects")));
        // The first subject points at area 11's new AI id, so subjects are added after their areas
        // get fresh ids.
        assertEquals(byId(areas, 11).getLong("aiareaid"), ai.getJSONArray("subjects").getJSONObject(0).getLong("areaId"));
        // area 13 has no permitted org, so it keeps its stale AI id and its subject cannot be added
        assertEquals(800003L, byId(areas, 13).getLongValue("aiareaid"));
        // One failure is logged: info 24, with the AI's error about the stale area id 800003.
        assertEquals(List.of("som_knowledge_info"), column(sql(out, 0), "fentitynum"));
        assertEquals(List.of("24"), column(sql(out, 0), "fdataid"));
        assertEquals(List.of("AI: no area with id 800003"), column(sql(out, 0), "ferrorinfo"));
    }

    @Test
    void subjectSaveAddsOrUpdatesSubjectsOnlyAndChecksTheirNumber() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/subject-save.json");
        assertEquals(List.of("类目编码已存在。", "AI: no subject with id 900099"), messages(out));
        JSONArray infos = out.getJSONObject("entities").getJSONArray("som_knowledge_info");
        JSONArray subjects = out.getJSONObject("ai").getJSONArray("subjects");
        // Two new rows follow infos 21 and 22; the third row's aisubjectid must match the second
        // AI subject.
        assertEquals(List.of(21L, 22L, infos.getJSONObject(2).getLong("id"), infos.getJSONObject(3).getLong("id")), ids(infos));
        assertEquals("Meals and drinks", subjects.getJSONObject(0).getString("name"));
        assertEquals(infos.getJSONObject(2).getLong("aisubjectid"), subjects.getJSONObject(1).getLong("id"));
        assertEquals("Hotels", byId(infos, 22).getString("name"));
        // getLongValue reads the fourth row's absent AI id as 0, so that row was stored without an
        // AI subject.
        assertEquals(0L, infos.getJSONObject(3).getLongValue("aisubjectid"));
        assertEquals("22", sql(out, 0).getJSONObject(0).getString("fdataid"));
    }

    @Test
    void leadingWordsSaveReplacesTheAiListAndDropsARecordTheAiRefuses() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/leading-words-save.json");
        assertEquals(List.of("AI: a leading word may not be empty"), messages(out));
        // The list is compared as serialised JSON, so the order and the exact text of both words
        // count.
        assertEquals("[\"您好\",\"请问有什么可以帮您？\"]", out.getJSONObject("ai").getJSONArray("leadingWords").toJSONString());
        assertEquals("L1", out.getJSONObject("entities").getJSONArray("som_leadingwords").getJSONObject(0).getString("number"));
        // One record, L1, stays after the AI refuses an empty word, and one SQL row is written.
        assertEquals(1, out.getJSONObject("entities").getJSONArray("som_leadingwords").size());
        assertEquals(1, sql(out, 0).size());
    }

    @Test
    void staffDeleteRemovesEntriesAndOnlyTheStaffLeftWithoutEntries() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/staff-delete.json");
        assertEquals(List.of(1L, 3L), ids(out.getJSONObject("entities").getJSONArray("som_smartcs_staff")));
        // Entries 202 and 204 go while staff 1 and 3 stay; successPkIds is still expected to be
        // empty.
        assertEquals(List.of("202", "204"), column(sql(out, 0), "fentryid"));
        assertTrue(out.getJSONObject("result").getJSONArray("successPkIds").isEmpty());
        JSONObject bad = Cases.run("cases/smartcs/staff-delete-bad-id.json");
        // In the bad case a non-numeric id "x" yields the message Java's number parsing gives, and
        // one SQL row is still written.
        assertEquals("For input string: \"x\"", bad.getJSONObject("result").getString("message"));
        assertEquals(1, sql(bad, 0).size());
    }

    @Test
    void staffDisableSetsEveryEntryAndReportsThoseAlreadyDisabled() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/staff-disable.json");
        assertFalse(out.getJSONObject("result").getBooleanValue("success"));
        // Row 2 was already disabled, and that single report makes success false.
        assertEquals(List.of("第2行：该数据已为禁用状态。"), messages(out));
        assertEquals(List.of("0", "0", "1"), column(sql(out, 0), "fisenable"));
    }

    @Test
    void infoSaveValidatorJoinsEveryFailureOfANonSubjectRow() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/info-save.json");
        // Several failures of one row are joined with ";" into one message, so two failing rows
        // give two messages.
        assertEquals(List.of("编码已存在;问题已存在。", "答案字段过长,长度不能超过300个字。;包括相似问法在内的问题描述有重复，请删除重复描述。"),
                messages(out));
        assertEquals(3, out.getJSONObject("entities").getJSONArray("som_knowledge_info").size());
    }

    @Test
    void groupSaveValidatorRejectsANameTakenInTheSameOrg() throws Exception {
        JSONObject out = Cases.run("cases/smartcs/group-save.json");
        assertEquals(List.of("组名已存在。"), messages(out));
        // The failing row is named by index 0, and the store still holds two groups.
        assertEquals(0, out.getJSONObject("result").getJSONArray("validation").getJSONObject(0).getIntValue("index"));
        assertEquals(2, out.getJSONObject("entities").getJSONArray("som_smartcs_group").size());
    }
}
