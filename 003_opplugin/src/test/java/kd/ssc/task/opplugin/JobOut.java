/*
 * Reads the JSON that a case run prints. result.validation becomes "index:message" strings, and
 * entities.<name> gives the stored rows, or one of them by id. assertNum compares numbers by
 * value.
 */
package kd.ssc.task.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Reads a printed job result: its messages as "index:message", a stored entity by id, numbers. */
public final class JobOut {

    private JobOut() {
    }

    public static List<String> messages(JSONObject out) {
        List<String> messages = new ArrayList<>();
        for (Object m : out.getJSONObject("result").getJSONArray("validation")) {
            // Messages are kept raw, line breaks included, unlike the escaped form that
            // BasicDataJobsTest builds.
            messages.add(((JSONObject) m).getIntValue("index") + ":" + ((JSONObject) m).getString("message"));
        }
        return messages;
    }

    public static JSONArray stored(JSONObject out, String entity) {
        return out.getJSONObject("entities").getJSONArray(entity);
    }

    public static JSONObject stored(JSONObject out, String entity, long id) {
        for (Object o : stored(out, entity)) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        // When no row has that id the result is null, so a chained get on it throws.
        return null;
    }

    public static void assertNum(String expected, Object actual) {
        // compareTo ignores scale, so "65.5" matches 65.50 and "1" matches 1.0. A null actual
        // becomes the string "null" and fails to parse as a BigDecimal.
        assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
    }
}
