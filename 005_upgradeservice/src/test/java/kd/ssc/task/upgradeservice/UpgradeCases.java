package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

/** Runs an upgrade case file of cases/ and reads its printed document compactly. */
final class UpgradeCases {

    private UpgradeCases() {
    }

    static JSONObject run(String name) throws Exception {
        return Cases.run("cases/" + name + ".json");
    }

    /** Each phase's UpgradeResult as "success log", joined by " | ". */
    static String results(JSONObject out) {
        Object result = out.get("result");
        List<String> texts = new ArrayList<>();
        for (Object each : result instanceof JSONArray ? (JSONArray) result : List.of(result)) {
            texts.add(((JSONObject) each).getBoolean("success") + " " + ((JSONObject) each).getString("log"));
        }
        return String.join(" | ", texts);
    }

    /** The rows of the i-th shown query as "v,v;v,v". */
    static String rows(JSONObject out, int i) {
        List<String> rows = new ArrayList<>();
        for (Object row : (JSONArray) new ArrayList<>(out.getJSONObject("sql").values()).get(i)) {
            List<String> values = new ArrayList<>();
            ((JSONObject) row).values().forEach(v -> values.add(String.valueOf(v)));
            rows.add(String.join(",", values));
        }
        return String.join(";", rows);
    }
}
