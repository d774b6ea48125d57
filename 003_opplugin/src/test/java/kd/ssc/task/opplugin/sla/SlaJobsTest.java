/*
 * Runs service-level agreement cases: unaudit, price sync to service bills and contracts, and
 * finishing and resetting initialisation. Rows are found by id with JobOut.stored, and amounts are
 * compared with assertNum.
 */
package kd.ssc.task.opplugin.sla;

import static kd.ssc.task.opplugin.JobOut.assertNum;
import static kd.ssc.task.opplugin.JobOut.messages;
import static kd.ssc.task.opplugin.JobOut.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Cases;

class SlaJobsTest {

    @Test
    void unauditRefusesContractDetailsThatAContractReferences() throws Exception {
        JSONObject out = Cases.run("cases/sla-unaudit.json");
        // Detail 11 keeps status C, while detail 12 goes back to A.
        assertEquals(List.of("0:数据已被下游单据引用，不允许反审核"), messages(out));
        assertEquals("C", stored(out, "sla_contractdetails", 11).getString("billstatus"));
        assertEquals("A", stored(out, "sla_contractdetails", 12).getString("billstatus"));
    }

    @Test
    void serviceBillSyncCopiesPricesAndRecomputesAmounts() throws Exception {
        JSONObject out = Cases.run("cases/sla-billsync.json");
        // Messages follow the validation order: indexes 1 and 2 come first, then the failure of
        // bill B4 at index 0.
        assertEquals(List.of("1:只有“暂存”状态的服务结算账单可以同步结算价格。", "2:结算价格无变更",
                "0:[B4]同步结算价格异常，请联系管理员查看日志"), messages(out));
        // Only bill 21 succeeds: index 1 was not temp-saved and index 2 had no price change.
        assertEquals("[21]", out.getJSONObject("result").getString("successPkIds"));
        JSONObject bill = stored(out, "sla_servicebill", 21);
        JSONObject row = bill.getJSONArray("billdetails").getJSONObject(0);
        assertNum("12", row.get("price"));
        assertNum("6", row.get("taxamount"));
        assertNum("400", bill.get("billamt"));
        assertNum("700", bill.get("billrecamtstd"));
        assertNum("21", bill.get("taxamt"));
    }

    @Test
    void contractSyncCopiesChangedPrices() throws Exception {
        JSONObject out = Cases.run("cases/sla-contractsync.json");
        // Only entity 1 is refused, for having no change, and contract 31's first row ends with
        // norprice 12.
        assertEquals(List.of("1:结算价格无变更"), messages(out));
        assertNum("12", stored(out, "sla_servicecontract", 31).getJSONArray("condetails").getJSONObject(0).get("norprice"));
    }

    @Test
    void finishInitAuditsSubmittedPeriodBillsUnlessTempSavedOnesRemain() throws Exception {
        JSONObject out = Cases.run("cases/sla-initfinish.json");
        assertEquals(List.of("1:Org B，有“暂存“状态单据，不能结束初始化。"), messages(out));
        // Init 1 finishes and gets an initdate; init 2 stays unfinished while the message for
        // index 1 reports a temp-saved bill.
        assertEquals(true, stored(out, "sla_init", 1).getBoolean("isfinishinit"));
        assertNotNull(stored(out, "sla_init", 1).get("initdate"));
        assertEquals(false, stored(out, "sla_init", 2).getBoolean("isfinishinit"));
        // Bill 21 and contract 31 move to status C, while contract 32 stays at B.
        assertEquals("C", stored(out, "sla_servicebill", 21).getString("billstatus"));
        assertEquals("C", stored(out, "sla_servicecontract", 31).getString("billstatus"));
        assertEquals("B", stored(out, "sla_servicecontract", 32).getString("billstatus"));
    }

    @Test
    void resetInitReturnsAuditedPeriodBillsToSubmitted() throws Exception {
        JSONObject out = Cases.run("cases/sla-initreset.json");
        assertEquals(List.of(), messages(out));
        assertEquals(false, stored(out, "sla_init", 1).getBoolean("isfinishinit"));
        assertNull(stored(out, "sla_init", 2).get("initdate"));
        // The reset moves bill 21 and contract 31 back to B but leaves bill 22 at C.
        assertEquals("B", stored(out, "sla_servicebill", 21).getString("billstatus"));
        assertEquals("C", stored(out, "sla_servicebill", 22).getString("billstatus"));
        assertEquals("B", stored(out, "sla_servicecontract", 31).getString("billstatus"));
    }
}
