/*
 * Rejects a knowledge-area save when none of its enabled orgs is one the current user holds
 * permission for. Unless the user has permission on all orgs, entries for orgs without permission
 * are removed in place from the enabled-org collection of the entity being saved. If that
 * collection is then empty, an error is added.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AreaSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 校验项目
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // 是否分配了组织
            valideSSC(dataEntity);
        }
    }

    /**
     * Permission is looked up for the current user on the som_knowledge_area entity of the ssc
     * app.
     */
    private void valideSSC(ExtendedDataEntity dataEntity) {
        RequestContext requestContext = RequestContext.get();
        Long currentUserId = Long.valueOf(requestContext.getUserId());
        // 获取用户有权限的组织
        HasPermOrgResult allPermOrgs = PermissionServiceHelper.getAllPermOrgs(currentUserId, "ssc",
                "som_knowledge_area", "47150e89000000ac");
        boolean isAllPerssion = allPermOrgs.hasAllOrgPerm();
        DynamicObjectCollection orgs = (DynamicObjectCollection)dataEntity.getValue("usessc");
        // 有所有组织的权限就不需要校验了
        if (!isAllPerssion) {
            // set提升查找效率
            Set<Long> hasPermOrgs = new HashSet<>(allPermOrgs.getHasPermOrgs());
            // An entry stays when its stored id is non-zero and permitted; if there is no such id,
            // it stays when the key of its org object is permitted. An entry with neither is
            // removed.
            orgs.removeIf(org -> {
                Object baseId = org.get("fbasedataid_id");// 底层存的基础资料id
                if (baseId != null && 0 != (Long)baseId) {
                    return !hasPermOrgs.contains(baseId);
                } else {
                    // 前端存的基础资料对象
                    baseId = org.get("fbasedataid");
                    if (baseId != null) {
                        Object pkValue = ((DynamicObject)baseId).getPkValue();
                        return !hasPermOrgs.contains((Long)pkValue);
                    }
                }
                // 既没有基础资料id也没有基础资料对象，移除
                return true;
            });

        }
        // Also reached with all-org permission, so a record that has no enabled orgs fails either
        // way.
        if (orgs.isEmpty()) {
            addMessage(dataEntity,
                    ResManager.loadKDString("没有授权共享中心的查询权限。", "AreaSaveValidator_0", "ssc-task-opplugin"),
                    ErrorLevel.Error);
        }
    }

}
