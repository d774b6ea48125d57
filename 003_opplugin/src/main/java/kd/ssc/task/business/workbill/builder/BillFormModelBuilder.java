/*
 * Deletes the form metadata generated for one work bill, using the number and extension app id in
 * its config. All metadata rows with that number are checked before any is removed, so one row
 * from another app stops the whole delete.
 */
package kd.ssc.task.business.workbill.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ssc.task.business.workbill.WorkBillConfigDTO;

/**
 * 工单表单模型：工单生成的表单元数据（bos_formmeta）
 */
public class BillFormModelBuilder {

    private static final String FORM_META = "bos_formmeta";

    /**
     * Supplies the number to match and the app every matching row must belong to.
     */
    private final WorkBillConfigDTO config;

    public BillFormModelBuilder(WorkBillConfigDTO config) {
        this.config = config;
    }

    /**
     * 删除工单生成的表单元数据（编码为工单编码的全部元数据）。元数据不在扩展应用中时不是工单生成的，不删除。
     *
     * @return {"success": 是否成功, "message": 失败原因}
     */
    public Map<String, Object> deleteBillFormModel() {
        Map<String, Object> result = new HashMap<>(2);
        QFilter numberFilter = new QFilter("number", "=", config.getNumber());
        List<Object> metaIds = new ArrayList<>();
        for (DynamicObject meta : QueryServiceHelper.query(FORM_META, "id,bizappid", new QFilter[]{numberFilter})) {
            // bizappid comes back as an object, so it is turned into text before comparing; a null
            // bizappid becomes "null" and fails the check.
            if (!String.valueOf(meta.get("bizappid")).equals(config.getExtBizAppId())) {
                result.put("success", Boolean.FALSE);
                result.put("message", String.format(ResManager.loadKDString("表单%s不是扩展应用中工单生成的表单，不能删除。",
                        "BillFormModelBuilder_0", "ssc-task-opplugin", new Object[0]), config.getNumber()));
                // Returns on the first row from another app with success false; the message names
                // the work bill number, and nothing has been deleted yet.
                return result;
            }
            metaIds.add(meta.get("id"));
        }
        // Also runs when no row matched, with an empty id array, and success is still reported.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(FORM_META), metaIds.toArray());
        result.put("success", Boolean.TRUE);
        result.put("message", null);
        return result;
    }
}
