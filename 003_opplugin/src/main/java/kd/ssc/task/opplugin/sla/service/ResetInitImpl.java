/*
 * Undoes finishing initialization for an organization. process clears the finished flag and init
 * date and saves the record. It then takes the organization's audited (status C) period service
 * bills and contracts, unaudits them and submits them again. That leaves them submitted, which is
 * the state FinishInitImpl audits when initialization is finished again. validate performs no
 * check, so a reset is never refused here.
 */
package kd.ssc.task.opplugin.sla.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 重启初始化实现
 */
public class ResetInitImpl implements IOpService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = new ArrayList<String>();
        selectors.add("id");
        selectors.add("org");
        selectors.add("isfinishinit");
        selectors.add("initdate");
        return selectors;
    }


    /**
     * Accepts every record, so nothing here blocks a reset.
     */
    public void validate(DynamicObject info) throws KDException {
        return;
    }

    public void process(DynamicObject info) {
        //重启初始化
        info.set("isfinishinit", false);
        // A null initdate pairs with the false flag, and FinishInitImpl writes a fresh date on the
        // next finish.
        info.set("initdate", null);
        SaveServiceHelper.update(new DynamicObject[]{info});


        //单据取消审核
        QFilter qFiltersBill = new QFilter("org", "=", info.get("org.id"));
        // Only audited documents are selected, and drafts in status A and submitted documents in
        // status B are left as they are.
        qFiltersBill.and("billstatus", "=","C");
        qFiltersBill.and("isperiod", "=", "1");

        List<Object> billIds = QueryServiceHelper.queryPrimaryKeys("sla_servicebill", qFiltersBill.toArray(), null, -1);
        if (!CollectionUtils.isEmpty(billIds)){
            // Unaudit runs before submit on the same ids, so each audited document ends in the
            // submitted state.
            OperationServiceHelper.executeOperate("unaudit","sla_servicebill", billIds.toArray(),null);
            OperationServiceHelper.executeOperate("submit","sla_servicebill", billIds.toArray(),null);
        }

        List<Object> contractIds = QueryServiceHelper.queryPrimaryKeys("sla_servicecontract", qFiltersBill.toArray(), null, -1);
        if (!CollectionUtils.isEmpty(contractIds)){
            OperationServiceHelper.executeOperate("unaudit", "sla_servicecontract", contractIds.toArray(), null);
            OperationServiceHelper.executeOperate("submit", "sla_servicecontract", contractIds.toArray(), null);
        }

        return;
    }

    public static ErrorCode create(final String code, final String message) {
        return new ErrorCode("fi.ssc" + code, message);
    }
}
