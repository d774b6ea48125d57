/*
 * Runs JSON case files through the Cases host and checks the credit web API answers under
 * "result". For a successful call the payload in "data" is itself JSON text, so it is parsed a
 * second time before its fields are read.
 */
package kd.ssc.task.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class CreditWebApiTest {

    @Test
    void creditLevelOfTheUser() throws Exception {
        JSONObject result = Cases.run("cases/credit-level.json").getJSONObject("result");
        assertEquals("A", JSON.parseObject(result.getString("data")).getString("number"));
    }

    @Test
    void creditInfoOfTheUser() throws Exception {
        JSONObject info = JSON.parseObject(Cases.run("cases/credit-info.json").getJSONObject("result").getString("data"));
        assertEquals("95.5", info.getString("creditvalue"));
        assertEquals("优秀", info.getJSONObject("creditlevel").getString("name"));
    }

    @Test
    void blankUseridAndMissingFileFail() throws Exception {
        // A blank userid gives success false and the parameter message, with no data to parse.
        JSONObject blank = Cases.run("cases/credit-blank.json").getJSONObject("result");
        assertFalse(blank.getBooleanValue("success"));
        assertEquals("参数名userid值不能空！", blank.getString("message"));
        // the user's only credit file is discarded ('D'): the service's KDException becomes the answer
        assertEquals("ssc.credit.001", Cases.run("cases/credit-nofile.json").getJSONObject("result").getString("errorCode"));
    }
}
