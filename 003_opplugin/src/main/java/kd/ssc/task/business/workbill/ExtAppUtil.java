/*
 * Finds the extension app of a business app: an app in the same cloud whose masterid is that app's
 * id.
 */
package kd.ssc.task.business.workbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 扩展应用工具：工单生成的表单放在共享应用的扩展应用中
 */
public class ExtAppUtil {

    /**
     * 应用的扩展应用id：同一云下以该应用为原应用（masterid）的应用；没有则为null
     */
    public static String getExtApp(String bizCloudId, String bizAppId) {
        QFilter cloudFilter = new QFilter("bizcloud", "=", bizCloudId);
        QFilter masterFilter = new QFilter("masterid", "=", bizAppId);
        // Both filters must hold. Only id and the two filter fields are loaded, and the id is
        // returned as text.
        DynamicObject extApp = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id,bizcloud,masterid",
                new QFilter[]{cloudFilter, masterFilter});
        return extApp == null ? null : extApp.getString("id");
    }
}
