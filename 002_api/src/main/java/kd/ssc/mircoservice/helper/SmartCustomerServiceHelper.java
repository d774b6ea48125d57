package kd.ssc.mircoservice.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.mircoservice.result.ServiceResult;

/**
 * 智能客服服务：客服分组、转人工客服，结果为ServiceResult的JSON
 */
public class SmartCustomerServiceHelper {

    private static final String SELECT_GROUP_STAFF = "select distinct fid from t_som_smartcs_staffentry"
            + " where fgroupid = ? and fisenable = '1' order by fid";

    private static final String SELECT_ENABLED_ENTRY = "select fentryid from t_som_smartcs_staffentry"
            + " where fid = ? and fisenable = '1'";

    /**
     * 客服分组列表：每组的组名（groupName）及启用的客服人员id（staffIds，逗号分隔）
     */
    public static String getGroups(String jsonParams) {
        List<JSONObject> groups = new ArrayList<>();
        for (DynamicObject group : QueryServiceHelper.query("som_smartcs_group", "id, name", null, "id")) {
            List<String> staffIds = DB.query(DBRoute.of("ssc"), SELECT_GROUP_STAFF, new Object[]{group.getLong("id")}, rs -> {
                List<String> ids = new ArrayList<>();
                while (rs.next()) {
                    ids.add(String.valueOf(rs.getLong("fid")));
                }
                return ids;
            });
            JSONObject item = new JSONObject();
            item.put("groupName", group.getString("name"));
            item.put("staffIds", String.join(",", staffIds));
            groups.add(item);
        }
        ServiceResult<List<JSONObject>> result = new ServiceResult<>();
        result.setSuccess(true);
        result.setData(groups);
        return JSON.toJSONString(result);
    }

    /**
     * 转人工客服：所选分组（staffIds）中第一个仍启用的客服人员，返回其openId
     */
    public static String callCustomerService(String jsonParams) {
        String staffIds = JSON.parseObject(jsonParams).getString("staffIds");
        ServiceResult<String> result = new ServiceResult<>();
        for (String staffId : StringUtils.split(StringUtils.defaultString(staffIds), ',')) {
            Long id = Long.valueOf(staffId.trim());
            DynamicObject staff = BusinessDataServiceHelper.loadSingle(id, "som_smartcs_staff");
            if (staff != null && StringUtils.isNotEmpty(staff.getString("openid"))
                    && DB.query(DBRoute.of("ssc"), SELECT_ENABLED_ENTRY, new Object[]{id}, ResultSet::next)) {
                result.setSuccess(true);
                result.setData(staff.getString("openid"));
                return JSON.toJSONString(result);
            }
        }
        result.setMessage(ResManager.loadKDString("该客服分组暂无可接入的人工客服。", "SmartCustomerServiceHelper_0",
                "ssc-task-webapi", new Object[0]));
        return JSON.toJSONString(result);
    }
}
