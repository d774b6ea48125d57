/*
 * Each test runs a JSON case file through Cases.run and checks the returned object. As the
 * assertions read it, "result" holds the call's return value and "entities" holds the stored rows
 * under each entity name. The cases cover string conversion, object cloning, multi-level task
 * messages, invoice failure records and the image queue.
 */
package kd.ssc.task.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class LibraryCallsTest {

    @Test
    void listConvertToStringJoinsWithCommas() throws Exception {
        // Expects the list items joined by commas with no spaces.
        assertEquals("1,2,3", Cases.run("cases/converter-list.json").getString("result"));
    }

    @Test
    void mapConvertToStringListsKeysAndValues() throws Exception {
        assertEquals("[a:1,b:x]", Cases.run("cases/converter-map.json").getString("result"));
    }

    @Test
    void cloneObjectAnswersItsInput() throws Exception {
        assertEquals("{\"a\":[1,2]}", Cases.run("cases/clone-object.json").getJSONObject("result").toJSONString());
    }

    @Test
    void firstMessageCreatesTheInstanceAndItsFirstNode() throws Exception {
        JSONObject out = Cases.run("cases/partask-first.json").getJSONObject("entities");
        JSONObject ins = out.getJSONArray("task_partaskinst").getJSONObject(0);
        JSONObject node = out.getJSONArray("task_partaskinstnode").getJSONObject(0);
        // A first message creates an instance in state 1, which is FlowInstEnum.PROCESSING, linked
        // to flow definition 10. It also creates a node of type 5 whose instantid points back to
        // that instance.
        assertEquals(1, ins.getIntValue("ptstatus"));
        assertEquals(10L, ins.getJSONObject("flowdef").getLongValue("id"));
        assertEquals(ins.getLong("id"), node.getJSONObject("instantid").getLong("id"));
        assertEquals(5, node.getIntValue("type"));
    }

    @Test
    void nextMessageAddsANodeToTheSameInstance() throws Exception {
        JSONObject out = Cases.run("cases/partask-next.json");
        JSONArray nodes = out.getJSONObject("entities").getJSONArray("task_partaskinstnode");
        // A later message must not create a second instance; the returned result is the new node's
        // id, attached to instance 20 with type 6.
        assertEquals(1, out.getJSONObject("entities").getJSONArray("task_partaskinst").size());
        assertEquals(2, nodes.size());
        assertEquals(out.getLong("result"), nodes.getJSONObject(1).getLong("id"));
        assertEquals(20L, nodes.getJSONObject(1).getJSONObject("instantid").getLongValue("id"));
        assertEquals(6, nodes.getJSONObject(1).getIntValue("type"));
    }

    @Test
    void repeatedFailedAndUnknownMessagesAreRefusedWithTheirCodes() throws Exception {
        // Each row gives the case name, the expected code, the entity to count and the expected
        // row count. A repeated message keeps its single node, while a failed message and one
        // without a definition create nothing.
        String[][] cases = {{"repeated", "-2", "task_partaskinstnode", "1"}, {"failed", "-3", "task_partaskinstnode", "0"},
                {"nodef", "-1", "task_partaskinst", "0"}};
        for (String[] c : cases) {
            JSONObject out = Cases.run("cases/partask-" + c[0] + ".json");
            assertEquals(c[1], out.getJSONObject("result").getString("code"), c[0]);
            assertEquals(Integer.parseInt(c[3]), out.getJSONObject("entities").getJSONArray(c[2]).size(), c[0]);
        }
    }

    @Test
    void saveInvoiceMaintainStoresAFailureRecord() throws Exception {
        JSONObject out = Cases.run("cases/invoice-save-new.json");
        JSONObject rec = out.getJSONObject("entities").getJSONArray("task_invoicemaintain").getJSONObject(0);
        assertTrue(out.getBooleanValue("result"));
        assertEquals("BX-8", rec.getString("billno"));
        // A new failure yields one record whose failcount starts at 1.
        assertEquals(7L, rec.getLongValue("creator"));
        assertEquals(1, rec.getIntValue("failcount"));
    }

    @Test
    void saveInvoiceMaintainAgainCountsUpFailcount() throws Exception {
        JSONObject out = Cases.run("cases/invoice-save-again.json");
        JSONArray recs = out.getJSONObject("entities").getJSONArray("task_invoicemaintain");
        // Saving again for the same bill updates that one record in place: failcount rises to 2
        // and errordescno changes to E02.
        assertEquals(1, recs.size());
        assertEquals(2, recs.getJSONObject(0).getIntValue("failcount"));
        assertEquals("E02", recs.getJSONObject(0).getString("errordescno"));
    }

    @Test
    void deleteInvoiceMaintainRemovesTheRecord() throws Exception {
        JSONObject out = Cases.run("cases/invoice-delete.json");
        assertTrue(out.getBooleanValue("result"));
        // Deleting leaves no task_invoicemaintain row behind.
        assertEquals(0, out.getJSONObject("entities").getJSONArray("task_invoicemaintain").size());
    }

    @Test
    void saveImageQueueQueuesANewImage() throws Exception {
        JSONObject out = Cases.run("cases/imagequeue-save.json");
        JSONObject queued = out.getJSONObject("entities").getJSONArray("task_imagequeue").getJSONObject(0);
        assertTrue(out.getBooleanValue("result"));
        assertEquals("8", queued.getString("billid"));
        assertEquals("recognizing", queued.getString("state"));
    }

    @Test
    void saveImageQueueBatchRequeuesKnownImagesAndQueuesNewOnes() throws Exception {
        JSONArray queue = Cases.run("cases/imagequeue-batch.json").getJSONObject("entities").getJSONArray("task_imagequeue");
        assertEquals(2, queue.size());
        // Known image 50 keeps its id and returns to recognizing, while bill 9 is added as a new
        // queued row.
        assertEquals(50L, queue.getJSONObject(0).getLongValue("id"));
        assertEquals("9", queue.getJSONObject(1).getString("billid"));
        for (int i = 0; i < 2; i++) {
            assertEquals("recognizing", queue.getJSONObject(i).getString("state"));
        }
    }
}
