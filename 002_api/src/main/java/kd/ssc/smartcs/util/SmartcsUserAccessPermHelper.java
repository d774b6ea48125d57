package kd.ssc.smartcs.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.smartcs.enums.TerminalAppEnum;

/**
 * 智能客服人员的访问权限
 */
public class SmartcsUserAccessPermHelper {

    private static final String SELECT_ENABLED_SSC_ROLE = "select distinct fssccenterid, froleid from t_som_smartcs_staffentry"
            + " where fid = ? and fisenable = '1' order by fssccenterid, froleid";

    /**
     * 人员在智能客服人员列表中启用的分录所给的共享中心及角色：{共享中心id: [角色id]}；没有则返回null。
     * 应用内聊天机器人取当前登录用户，云之家小K按openId（userId）找人员
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getPermSSCAndRole(String appId, String userId) {
        QFilter staffFilter = TerminalAppEnum.APP_CHATBOT.getAppId().equals(appId)
                ? new QFilter("user", "=", RequestContext.get().getCurrUserId())
                : new QFilter("openid", "=", userId);
        Map<String, Object> perms = new LinkedHashMap<>();
        for (DynamicObject staff : QueryServiceHelper.query("som_smartcs_staff", "id", new QFilter[]{staffFilter})) {
            DB.query(DBRoute.of("ssc"), SELECT_ENABLED_SSC_ROLE, new Object[]{staff.getLong("id")}, rs -> {
                while (rs.next()) {
                    ((List<Object>) perms.computeIfAbsent(String.valueOf(rs.getLong("fssccenterid")), k -> new ArrayList<>()))
                            .add(rs.getLong("froleid"));
                }
                return null;
            });
        }
        return perms.isEmpty() ? null : perms;
    }
}
