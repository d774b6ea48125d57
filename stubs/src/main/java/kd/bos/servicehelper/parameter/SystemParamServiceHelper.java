// Stand-in for the platform's SystemParamServiceHelper: application parameters are rows of the
// store entity "bos_appparam" ({"appid": …, "orgid": …, "<parameter>": value, …}); the row of the
// application and organisation gives the parameters.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        List<DynamicObject> rows = Store.select("bos_appparam", new QFilter[]{new QFilter("appid", "=", param.getAppId()),
                new QFilter("orgid", "=", param.getOrgId())});
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> values = new HashMap<>(rows.get(0).getValues());
        values.remove("id");
        values.remove("appid");
        values.remove("orgid");
        return values;
    }

    public static Object loadAppParameterFromCache(AppParam param, String key) {
        Map<String, Object> values = loadAppParameterFromCache(param);
        return values == null ? null : values.get(key);
    }
}
