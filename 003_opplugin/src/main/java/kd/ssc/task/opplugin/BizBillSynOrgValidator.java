/*
 * Validates each bill against the organizations related to its shared center, not against a list
 * stored on the bill. getBizRelationOrgIds supplies the orgs. The bill's effective status then
 * picks the check. Status 2 runs the on-way usage check plus the use-org check, status 1 runs the
 * general usage check, and any other value skips the bill. Each failed check adds its own message
 * as an error on that entity.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.ssc.task.util.BizBillValidateUtil;

public class BizBillSynOrgValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (final ExtendedDataEntity dataEntity : this.dataEntities) {
            final DynamicObject dyo = dataEntity.getDataEntity();
            final long bizBillId = dyo.getLong("id");
            final long sscId = dyo.getLong("ssccenter.id");
            final String bindBill = dyo.getString("bindbill.id");
            // One org lookup per entity, even when several entities share the same shared center.
            final List<Long> bailedOrganization = this.getBailedOrganization(sscId);
            // 单据(发布、改版操作)校验该业务组织是否在任务中使用
            final String effectiveStatus = dyo.getString("effective");
            final Map.Entry<Boolean, String> validateResult;
            if ("2".equals(effectiveStatus)) {
                validateResult =
                    BizBillValidateUtil.validateOnWayBizBillOrgUsed(bailedOrganization, bizBillId, bindBill);
                // 业务组织关联到事务单据中的支持的使用组织,或使用组织是全组织时，保存时校验不通过
                final Map.Entry<Boolean, String> useOrgCheckRe =
                    BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(bindBill, bailedOrganization);
                // Reported separately from validateResult below, so a status 2 bill can receive
                // two errors.
                if (!useOrgCheckRe.getKey()) {
                    this.addErrorMessage(dataEntity, useOrgCheckRe.getValue());
                }
            } else if ("1".equals(effectiveStatus)) {
                validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrganization, bizBillId, bindBill);
            } else {
                continue;
            }
            if (!validateResult.getKey()) {
                this.addErrorMessage(dataEntity, validateResult.getValue());
            }
        }
    }

    /**
     * Builds an OrgRelationParam from sscId with view types 12 and 10 and the fromorg direction.
     * includeSelf is false, so sscId itself is excluded from the returned ids.
     */
    private List<Long> getBailedOrganization(final Long sscId) {
        final OrgRelationParam param = new OrgRelationParam();
        param.setOrgId(sscId);
        param.setToViewType("12");
        param.setFromViewType("10");
        param.setDirectViewType("fromorg");
        param.setIncludeSelf(false);
        return OrgUnitServiceHelper.getBizRelationOrgIds(param);
    }

}
