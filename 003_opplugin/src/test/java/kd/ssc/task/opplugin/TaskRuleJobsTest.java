/*
 * Runs task-rule cases through Cases.run: bill-rule save, child save, delete, the on-way check,
 * organisation sync and review-task repair. messages appends an ok entry built from successPkIds
 * to JobOut's list, so refusals and successes are compared as one list. shown joins one field over
 * an entity's stored rows; DistributionRuleJobsTest uses it too.
 */
package kd.ssc.task.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class TaskRuleJobsTest {

    /** "index:message" of each message, then the saved ids. */
    static List<String> messages(JSONObject out) {
        // Copied into a new list because the ok entry is added to it.
        List<String> list = new ArrayList<>(JobOut.messages(out));
        // The JSONArray prints as JSON, giving for example "ok[1]", or "ok[]" when nothing
        // succeeded.
        list.add("ok" + out.getJSONObject("result").getJSONArray("successPkIds"));
        return list;
    }

    static String shown(JSONObject out, String entity, String field) {
        return out.getJSONObject("entities").getJSONArray(entity).stream()
                .map(o -> String.valueOf(((JSONObject) o).get(field))).collect(Collectors.joining(","));
    }

    @Test
    void saveChecksRulesAndSyncsChildrenOpinionsAndCoefficients() throws Exception {
        JSONObject out = Cases.run("cases/taskrule-save.json");
        // Entity 1's two problems arrive as one message joined by a newline; the only id saved is
        // 1.
        assertEquals(List.of("1:编码已经存在。\n字段映射分录：缺少系统默认分录，即任务池显示字段为[申请人]的分录",
                "2:业务组织已在业务单据[Loan]中使用，不能重复设置。",
                "3:一个业务单据只能开启一个“共享处理人为凭证制证人”参数", "ok[1]"), messages(out));
        // Child rows 11, 13 and 14 remain, with needimage 1, 1 and 0, and no task_tasksubject rows
        // are left.
        assertEquals("11,13,14", shown(out, "task_taskbill_child", "id"));
        assertEquals("1,1,0", shown(out, "task_taskbill_child", "needimage"));
        assertEquals(0, out.getJSONObject("entities").getJSONArray("task_tasksubject").size());
        JSONArray coefficients = out.getJSONObject("entities").getJSONArray("task_taskquantcoefficient");
        assertEquals("2.5,1", shown(out, "task_taskquantcoefficient", "coefficient"));
        assertEquals(52, coefficients.getJSONObject(1).getJSONObject("tasktype").getIntValue("id"));
        assertEquals("{\"id\":51},{\"id\":52}", shown(out, "task_dealopinionsopen", "tasktype"));
        // a batch: each bill syncs its own children, opinions and dropped rows
        out = Cases.run("cases/taskrule-save-batch.json");
        assertEquals("11,13", shown(out, "task_taskbill_child", "id"));
        assertEquals("1,1", shown(out, "task_taskbill_child", "needimage"));
        assertEquals("1,2", shown(out, "task_dealopinionsopen", "basetype"));
    }

    @Test
    void childSaveChecksOrderDuplicatesAndDefaultPriority() throws Exception {
        JSONObject out = Cases.run("cases/taskrule-child-save.json");
        // Entity 1's two problems are joined by " \n\r" into one message; entity 2 lacks a default
        // priority.
        assertEquals(List.of("1:优先级和时效分录第1行：优先级越高，设置的时效应该越小 \n\r检查项配置分录：[1, 2]行相同",
                "2:优先级和时效分录：未选择默认优先级", "ok[100001]"), messages(out));
        assertEquals("100001", shown(out, "task_taskbill_child", "id"));
        // a lower priority with a smaller timeliness than a later row fails too
        assertEquals(List.of("0:优先级和时效分录第1行：优先级越高，设置的时效应该越小", "ok[]"),
                messages(Cases.run("cases/taskrule-child-save-order.json")));
    }

    @Test
    void deleteKeepsReferencedRulesAndCascadesTheRest() throws Exception {
        JSONObject out = Cases.run("cases/taskrule-delete.json");
        // Entities 0 and 1 are refused and bill 3 is deleted. Afterwards the related stores hold
        // only 11, 31 and 42, and there are no opinion rows.
        assertEquals(List.of("0:该业务单据已被任务引用，不允许删除。", "1:该业务单据已被任务分配规则、信用参数引用，不允许删除。", "ok[3]"),
                messages(out));
        assertEquals("1,2", shown(out, "task_taskbill", "id"));
        assertEquals("11", shown(out, "task_taskbill_child", "id"));
        assertEquals("31", shown(out, "task_tasksubject", "id"));
        assertEquals("42", shown(out, "task_taskquantcoefficient", "id"));
        assertEquals("", shown(out, "task_dealopinionsopen", "id"));
    }

    @Test
    void onWayChecksOtherOnWayAndEffectiveRulesOfTheBoundBill() throws Exception {
        // Entity 0 gets two messages, one for each kind of clash, and entity 3 gets the
        // effective-rule one; ok lists id 3.
        assertEquals(List.of("0:业务组织已在在途业务单据[X]中使用，不能重复设置。",
                "0:业务组织是生效业务单据[Y]的使用组织（或其使用组织是全组织），不能设为在途。",
                "1:请选择“任务创建模式”为“共享中心创建任务”且失效的业务单据。",
                "3:业务组织是生效业务单据[All]的使用组织（或其使用组织是全组织），不能设为在途。", "ok[3]"),
                messages(Cases.run("cases/taskrule-onway.json")));
    }

    @Test
    void synOrgWritesDelegatedOrgsUnlessUsedElsewhere() throws Exception {
        JSONObject out = Cases.run("cases/bizbill-synorg.json");
        assertEquals(List.of("1:业务组织已在业务单据[Loan 901]中使用，不能重复设置。",
                "2:业务组织已在在途业务单据[Trip old]中使用，不能重复设置。", "ok[1,4]"), messages(out));
        JSONArray bills = out.getJSONObject("entities").getJSONArray("task_taskbill");
        // The bills at positions 0 and 3 each carry Org A, then Org B; the bill at position 1 has
        // no sscbillorgpar field at all.
        for (int i : new int[]{0, 3}) {
            JSONArray orgs = bills.getJSONObject(i).getJSONArray("sscbillorgpar");
            assertEquals("Org A,Org B", orgs.stream().map(o -> ((JSONObject) o).getJSONObject("fbasedataid")
                    .getString("name")).collect(Collectors.joining(",")));
        }
        assertEquals(null, bills.getJSONObject(1).get("sscbillorgpar"));
        // the first entity's centre has no delegated org: the whole batch stops
        assertEquals(List.of("0:共享中心委托关系未设置，同步失败。", "1:共享中心委托关系未设置，同步失败。", "ok[]"),
                messages(Cases.run("cases/bizbill-synorg-nodelegation.json")));
    }

    @Test
    void repairPushesDownTheNextReviewTaskOnce() throws Exception {
        JSONObject out = Cases.run("cases/checktask-repair.json");
        // Entity 0 gets two messages, yet ids 801, 802 and 803 are all listed as successful.
        assertEquals(List.of("0:复核任务已存在", "0:没有需要下推的复核任务", "ok[801,802,803]"), messages(out));
        // The pushed task sits at position 1 of task_task, and only that task is checked.
        JSONObject pushed = out.getJSONObject("entities").getJSONArray("task_task").getJSONObject(1);
        assertEquals(7001, pushed.getIntValue("billid"));
        assertEquals(52, pushed.getIntValue("tasktypeid"));
        assertEquals("11", pushed.getString("state"));
        assertEquals("BX-1", pushed.getString("billnumber"));
    }
}
