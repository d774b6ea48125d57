/*
 * Drives organization synchronization for the selected bills. onPreparePropertys loads the fields
 * the later steps read. onAddValidators adds an inline check that the shared center's org lookup
 * is not empty, plus a BizBillSynOrgValidator. After the transaction, each entity becomes a
 * SynBailedOrgDTO, and the list goes to OrganizationSynchronizeUtil through
 * synBailedOrganizationWithoutValidate. The dataList field holds those DTOs between trans and the
 * sync call.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;
import kd.ssc.task.util.OrganizationSynchronizeUtil;

/**
 * 同步组织服务插件
 *
 */
public class BizBillSynOrgPlugin extends AbstractOperationServicePlugIn {

    private List<SynBailedOrgDTO> dataList;

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Loads ssccenter and bindbill so that the validators and trans can read their ids, and
        // effective, which BizBillSynOrgValidator reads.
        final List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("ssccenter");
        fieldKeys.add("bindbill");
        fieldKeys.add("effective");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // Only the first entity's ssccenter is looked up, and that one result decides for the
        // whole batch. When the lookup returns no orgs, every entity gets the same message.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {

                final long sscid = this.dataEntities[0].getDataEntity().getLong("ssccenter.id");
                // An empty result is the only case this inline validator reports.
                final List<Long> accountIds = OrgUnitServiceHelper.getFromOrgs("12", sscid, "10", false);
                if (accountIds.isEmpty()) {
                    final String errMsg =
                        ResManager.loadKDString("共享中心委托关系未设置，同步失败。", "BizBillSynOrgPlugin_0", "ssc-task-opplugin");
                    for (ExtendedDataEntity dataEntity : this.dataEntities) {
                        this.addMessage(dataEntity, errMsg);
                    }
                }
            }
        });
        e.getValidators().add(new BizBillSynOrgValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        // trans reads id, ssccenter.id and bindbill.id, which onPreparePropertys added to the
        // loaded fields.
        this.dataList = this.trans(e.getDataEntities());
        final OrganizationSynchronizeUtil util = new OrganizationSynchronizeUtil(this.dataList);
        util.synBailedOrganizationWithoutValidate();
    }

    private List<SynBailedOrgDTO> trans(final DynamicObject[] dataEntities) {
        // Sized to the entity count because trans creates exactly one DTO per entity, in entity
        // order.
        final List<SynBailedOrgDTO> bizData = new ArrayList<>(dataEntities.length);
        for (final DynamicObject dyo : dataEntities) {
            final SynBailedOrgDTO dto = new SynBailedOrgDTO();
            dto.setBizBillId(dyo.getLong("id"));
            dto.setSscid(dyo.getLong("ssccenter.id"));
            dto.setBindBill(dyo.getString("bindbill.id"));
            bizData.add(dto);
        }

        return bizData;
    }

}
