/*
 * Finds the contract details record behind a service bill in two queries. First it gathers the
 * source entry ids of the bill's detail lines, then it looks up a contract details record that
 * owns one of those entries.
 */
package kd.ssc.sla;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * SLA 工具类
 */
public class SlaUtil {

    /**
     * 服务账单关联的合同明细主键：账单明细行的来源分录（sourceentryid）所在的合同明细，无关联时返回null
     */
    public static Long getCdpkBySbillId(Long sbillId) {
        // One id per detail line of the bill, in the order of the query.
        List<Long> sourceEntryIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("sla_servicebill", "billdetails.sourceentryid sourceentryid",
                new QFilter[]{new QFilter("id", "=", sbillId)})) {
            sourceEntryIds.add(row.getLong("sourceentryid"));
        }
        // If the entries belong to several contract details, queryOne gives back only one of them.
        DynamicObject contractDetails = QueryServiceHelper.queryOne("sla_contractdetails", "id",
                new QFilter[]{new QFilter("detailsentry.id", "in", sourceEntryIds)});
        return contractDetails == null ? null : contractDetails.getLong("id");
    }
}
