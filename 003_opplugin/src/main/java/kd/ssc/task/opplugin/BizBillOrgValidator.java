/*
 * Checks each entity to see whether the organizations in its sscbillorgpar collection are already
 * in use, using BizBillValidateUtil. On the save operation the effective status picks the check.
 * Status 0 and any unknown status skip the entity. Status 2 runs the on-way usage check plus a
 * use-org check, and status 1 runs the general usage check. Every other operation always runs the
 * general usage check, whatever the status. A failed check adds the util's message as an error on
 * that entity.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.task.util.BizBillValidateUtil;

/**
 * 財務組織/業務組織映射操作校验
 */
public class BizBillOrgValidator extends AbstractValidator {

    private static final String SAVEOP = "save";

    @Override
    public void validate() {
        // Computed once before the loop because the operate key is the same for every entity in
        // this run.
        final boolean isSaveOp = SAVEOP.equals(this.getOperateKey());
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            final DynamicObject dyo = dataEntity.getDataEntity();
            long bizBillId = dyo.getLong("id");
            final String bindBill = dyo.getString("bindbill.id");
            // The org list is read the same way for every branch, even for entities that are
            // skipped afterwards.
            final List<Long> bailedOrg = this.getBailedOrg(dyo);
            // 单据(发布、改版操作)校验该业务组织是否在任务中使用
            final String effectiveStatus = dyo.getString("effective");
            final Map.Entry<Boolean, String> validateResult;
            if (isSaveOp) {
                // Reads the same field as effectiveStatus. The 0 and 2 branches test this copy and
                // the 1 branch tests the other, with the same outcome.
                final String effective = dyo.getString("effective");
                if ("0".equals(effective)) {
                    continue;
                } else if ("2".equals(effective)) {
                    validateResult =
                        BizBillValidateUtil.validateOnWayBizBillOrgUsed(bailedOrg, bizBillId, bindBill);
                    // 业务组织关联到事务单据中的支持的使用组织,或使用组织是全组织时，保存时校验不通过
                    final Map.Entry<Boolean, String> useOrgCheckRe =
                        BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(bindBill, bailedOrg);
                    // Both checks run for status 2 and report separately, so one entity can get
                    // two error messages.
                    if (!useOrgCheckRe.getKey()) {
                        this.addErrorMessage(dataEntity, useOrgCheckRe.getValue());
                    }
                } else if ("1".equals(effectiveStatus)) {
                    validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrg, bizBillId, bindBill);
                } else {
                    continue;
                }
            } else {
                // Non-save operations bypass the status switch, so status 0 entities are still
                // checked here.
                validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrg, bizBillId, bindBill);
            }
            if (!validateResult.getKey()) {
                this.addErrorMessage(dataEntity, validateResult.getValue());
            }
        }
    }

    /**
     * Maps each sscbillorgpar row to its fbasedataid_id value, keeping row order and duplicates.
     * An empty collection gives an empty list.
     */
    private List<Long> getBailedOrg(final DynamicObject dyo) {
        return dyo.getDynamicObjectCollection("sscbillorgpar").stream()
            .map(d -> d.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

}
