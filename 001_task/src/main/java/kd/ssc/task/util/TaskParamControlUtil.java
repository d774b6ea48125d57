/*
 * Reads and updates the string values of task_paramcontrol rows, looked up by paramname.
 */
package kd.ssc.task.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 共享参数控制（task_paramcontrol：paramname 参数名，paramvalue 参数值）
 */
public class TaskParamControlUtil {

    private static final String ENTITY_TASKPARAMCONTROL = "task_paramcontrol";

    /**
     * 查询共享参数值，参数不存在时返回null
     */
    public static String querySscParam(String paramName) {
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY_TASKPARAMCONTROL, "paramvalue",
                new QFilter[]{new QFilter("paramname", "=", paramName)});
        // null means that no row matched paramName.
        return param == null ? null : param.getString("paramvalue");
    }

    /**
     * 回写已有共享参数的参数值
     */
    public static void writeBackParam(String paramName, String paramValue) {
        // Every row with that name is updated. When none exists, the save gets an empty array and
        // no row is created, so only parameters that already exist change.
        DynamicObject[] params = BusinessDataServiceHelper.load(ENTITY_TASKPARAMCONTROL, "paramname,paramvalue",
                new QFilter[]{new QFilter("paramname", "=", paramName)});
        for (DynamicObject param : params) {
            param.set("paramvalue", paramValue);
        }
        SaveServiceHelper.save(params);
    }
}
