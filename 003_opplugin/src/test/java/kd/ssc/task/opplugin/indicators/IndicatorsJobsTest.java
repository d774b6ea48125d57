/*
 * Runs indicator-library cases: indicator save and delete, group delete for indicators,
 * optimisation advice and risk warning, and report-scheme save. Messages and stored rows are read
 * with JobOut.
 */
package kd.ssc.task.opplugin.indicators;

import static kd.ssc.task.opplugin.JobOut.messages;
import static kd.ssc.task.opplugin.JobOut.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class IndicatorsJobsTest {

    @Test
    void saveChecksCodeAndTheFieldsOfBaseAndCompositeIndicators() throws Exception {
        JSONObject out = Cases.run("cases/ind-save.json");
        // Entities 0 to 2 each fail a different check, and the first stored row has number rate.
        assertEquals(List.of("0:编码不符合规则，请采用英文字母、数字和下划线命名。", "1:开始结束时间不能为空。", "2:计算公式不能为空。"),
                messages(out));
        assertEquals("rate", stored(out, "som_indicators_lib").getJSONObject(0).getString("number"));
    }

    @Test
    void deleteIsRefusedForIndicatorsOtherFormulasUse() throws Exception {
        JSONObject out = Cases.run("cases/ind-delete.json");
        assertEquals(List.of("0:该指标被其他指标所引用，无法删除。"), messages(out));
        // Both indicators remain after the refused delete.
        assertEquals(2, stored(out, "som_indicators_lib").size());
    }

    @Test
    void indicatorGroupDeleteRefusesPresetGroupsAndGroupsWithIndicators() throws Exception {
        JSONObject out = Cases.run("cases/ind-groupdelete.json");
        assertEquals(List.of("0:预置分组不能删除。", "1:分组下存在指标，不能删除。",
                "1:referenced by som_indicators_lib, cannot be deleted"), messages(out));
        assertEquals(2, stored(out, "som_indicators_group").size());
    }

    @ParameterizedTest
    @ValueSource(strings = {"optadvice", "riskwarning"})
    void adviceAndWarningGroupDeleteRefusesPresetGroups(String group) throws Exception {
        // The group name builds both the file and the entity name: optadvice, for example, runs
        // cases/ind-optadvicegroupdelete.json and reads som_optadvice_group.
        JSONObject out = Cases.run("cases/ind-" + group + "groupdelete.json");
        assertEquals(List.of("0:预置分组不能删除。"), messages(out));
        assertEquals(1, stored(out, "som_" + group + "_group").size());
    }

    @Test
    void reportSchemeSaveNeedsEnabledIndicators() throws Exception {
        JSONObject out = Cases.run("cases/ind-reportscheme.json");
        // Entity 0's message names the disabled indicator Rate; entity 1 has no indicator
        // selected.
        assertEquals(List.of("0:“Rate”指标已被禁用。", "1:未选择指标。"), messages(out));
        assertEquals("R3", stored(out, "som_reportscheme").getJSONObject(0).getString("number"));
    }
}
