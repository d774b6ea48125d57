/*
 * Finishes initialization for an organization's SLA setup. validate refuses while the organization
 * still has period service bills or service contracts in temporary-save status A. process marks
 * the record finished, stamps the date and saves it, then audits the organization's submitted
 * (status B) period bills and contracts. getSelector names the fields both steps need on the
 * record, including org, whose id and name they read.
 */
package kd.ssc.task.opplugin.sla.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 *	结束初始化接口实现
 */
public class FinishInitImpl implements IOpService{

    /**
     * Lists the fields that validate and process read or write, so the loaded record must contain
     * them.
     */
    public List<String> getSelector() {
        List<String> selectors = new ArrayList<String>();
        selectors.add("id");
        selectors.add("org");
        selectors.add("isfinishinit");
        selectors.add("initdate");
        return selectors;
    }

    /**
     * 校验结束初始化 是否存在暂存单据情况
     * @param info
     * @throws KDException
     */
    public void validate(DynamicObject info) throws KDException {
        Object orgId = info.get("org.id");

        // The same filter is turned into an array for each of the two exists checks, and a match
        // in either entity is enough to refuse.
        QFilter qFilters = new QFilter("org", "=", orgId);
        qFilters.and("isperiod", "=", "1");
        qFilters.and("billstatus", "=","A");

        if(QueryServiceHelper.exists("sla_servicebill",qFilters.toArray()) || QueryServiceHelper.exists("sla_servicecontract",qFilters.toArray()))
        {
            String errMsg = String.format(ResManager.loadKDString("%s，有“暂存“状态单据，不能结束初始化。", "FinishInitOp_1", "ssc-task-opplugin", new Object[0]), info.get("org.name"));
            throw new KDBizException(create("EXISTS_TEMPSTORAGE_BILL", errMsg), new Object[0]);
        }
        return;

    }

    /**
     * 点击结束初始化操作
     * @param info
     */
    public void process(DynamicObject info) {
        info.set("isfinishinit", true);
        info.set("initdate",new Date());
        // Saving first means the finished flag and date are written before any document is
        // audited.
        SaveServiceHelper.update(new DynamicObject[]{info});

        QFilter qFiltersBill = new QFilter("org", "=", info.get("org.id"));
        qFiltersBill.and("isperiod", "=", "1");
        qFiltersBill.and("billstatus", "=","B");

        List<Object> billIds = QueryServiceHelper.queryPrimaryKeys("sla_servicebill", qFiltersBill.toArray(), null, -1);
        // An empty result skips the audit call, so an organization with no submitted period
        // documents only has its flag and date changed.
        if (!CollectionUtils.isEmpty(billIds)){
            OperationServiceHelper.executeOperate("audit","sla_servicebill", billIds.toArray(),null);
        }

        List<Object> contractIds = QueryServiceHelper.queryPrimaryKeys("sla_servicecontract", qFiltersBill.toArray(), null, -1);
        if (!CollectionUtils.isEmpty(contractIds)){
            OperationServiceHelper.executeOperate("audit", "sla_servicecontract", contractIds.toArray(), null);
        }
    }

    /**
     * The code is appended to fi.ssc with no separator, e.g. EXISTS_TEMPSTORAGE_BILL gives
     * fi.sscEXISTS_TEMPSTORAGE_BILL.
     */
    public static ErrorCode create(final String code, final String message) {
        return new ErrorCode("fi.ssc" + code, message);
    }
}
