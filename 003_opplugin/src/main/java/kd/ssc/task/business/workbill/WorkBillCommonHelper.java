/*
 * Builds the developer prefix for work bills in three lookups: the app numbered "ssc", then its
 * extension app through ExtAppUtil, then that app's isv.
 */
package kd.ssc.task.business.workbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 共享工单公共方法
 */
public class WorkBillCommonHelper {

    /**
     * 开发商标识前缀：共享应用（ssc）的扩展应用所属开发商（isv）加下划线，工单及其非预置字段的编码以它开头
     */
    public static String getIsvPrefix() {
        QFilter numberFilter = new QFilter("number", "=", "ssc");
        DynamicObject sscApp = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,bizcloud,number",
                new QFilter[]{numberFilter});
        String extAppId = ExtAppUtil.getExtApp(sscApp.getString("bizcloud"), sscApp.getString("id"));
        // Loads the full extension app record by its id to read isv.
        DynamicObject extApp = BusinessDataServiceHelper.loadSingle(extAppId, "bos_devportal_bizapp");
        // With isv "abc" the prefix is "abc_".
        return extApp.getString("isv") + "_";
    }
}
