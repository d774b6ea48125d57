/*
 * Runs smart customer service command cases and checks their "result". Here "data" is an object,
 * so its fields are read directly. Permissions come back as JSON text mapping a centre id to its
 * role ids.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class SmartcsAICommandTest {

    /**
     * Runs one case file and keeps only its result part.
     */
    private static JSONObject result(String caseFile) throws Exception {
        return Cases.run(caseFile).getJSONObject("result");
    }

    @Test
    void permissionGivesTheEnabledCentresAndRolesOfTheUser() throws Exception {
        assertEquals("{\"100\":[7,8]}", result("cases/smartcs-perm.json").getJSONObject("data").getString("permissions"));
        // the app chatbot answers for the signed-in user
        assertEquals("{\"300\":[7]}", result("cases/smartcs-perm-app.json").getJSONObject("data").getString("permissions"));
    }

    @Test
    void permissionRejectsBadCommands() throws Exception {
        // Each rejected command has its own code: 01 for a bad command, 02 for a missing device
        // and 03 for no permission.
        assertEquals("01", result("cases/smartcs-perm-badcmd.json").getString("errorCode"));
        assertEquals("02", result("cases/smartcs-perm-nodevice.json").getString("errorCode"));
        assertEquals("03", result("cases/smartcs-perm-none.json").getString("errorCode"));
    }

    @Test
    void groupsAnswerASelectList() throws Exception {
        JSONObject data = result("cases/smartcs-groups.json").getJSONObject("data");
        assertEquals("selects", data.getString("type"));
        // Each select carries a group name as text and a comma-joined id list as value.
        assertEquals("[{\"text\":\"报销咨询\",\"value\":\"31,32\"},{\"text\":\"发票咨询\",\"value\":\"31\"}]",
                data.getJSONObject("content").getString("selects"));
    }

    @Test
    void agentAnswersAUrlCardOfTheFirstEnabledStaff() throws Exception {
        JSONObject data = result("cases/smartcs-agent.json").getJSONObject("data");
        assertEquals("url", data.getString("type"));
        // The url card opens a chat with the staff member's openId.
        assertEquals("cloudhub://chat?openId=op-1001", data.getJSONObject("content").getString("url"));
        // no enabled staff: the service's message comes back as a text reply
        assertEquals("text", result("cases/smartcs-agent-none.json").getJSONObject("data").getString("type"));
    }
}
