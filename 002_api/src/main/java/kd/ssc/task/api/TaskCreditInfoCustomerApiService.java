/*
 * Works the same way as the credit-level service. A blank or missing userid fails at once;
 * otherwise the full parameter map goes to invokeTaskService as getCreditInfoByUserId, and its
 * string result is wrapped as success.
 */
package kd.ssc.task.api;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDException;
import kd.ssc.task.api.customerbase.TaskCustomerApi;

/**
 * @Description: 获取信用信息
 *
 */
public class TaskCreditInfoCustomerApiService extends TaskCustomerApi implements IBillWebApiPlugin {

    private static final String METHOD_GETCREDITINFOBYUSERID = "getCreditInfoByUserId";

    @Override
    public ApiResult doCustomService(Map params) {

        // 入参检查
        // 参数userid
        String userid = (String) params.get("userid");
        if (StringUtils.isBlank(userid)) {
            return ApiResult.fail(ResManager.loadKDString("参数名userid值不能空！", "TaskCreditInfoCustomerApiService_0", "ssc-task-webapi", new Object[0]));
        }

        // 调用任务中心的云，并且封装结果
        try {
            String ret = (String) invokeTaskService(METHOD_GETCREDITINFOBYUSERID, params);
            return ApiResult.success(ret);
        } catch (KDException e) {
            // A KDException from the call becomes an exception result instead of propagating.
            // Other exception types are not caught here.
            return ApiResult.ex(e);
        }
    }
}
