/*
 * Exposes a POST endpoint that checks a requested task priority and a batch of bills, then passes
 * them to the task service. The handler checks the priority range and the bill count in turn and
 * returns the first failing error code. When all checks pass, it turns each BillInfo into a map,
 * sends the list and the priority to ITaskService, and returns that service's result as the data
 * of a success response.
 */
package kd.ssc.task.api.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiErrorCodes;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.task.api.model.BillInfo;
import kd.ssc.task.api.model.UpdateTaskPriority;

/**
 * 共享中心-任务：修改任务优先级
 */
@ApiController(value = "ssc", desc = "共享中心任务服务接口")
@ApiMapping(value = "/task")
public class UpdateTaskPriorityApiController {

    @ApiPostMapping(value = "/updateTaskPriority", desc = "修改任务优先级接口")
    @ApiErrorCodes({
            @ApiErrorCode(code = "ssc.100001", desc = "优先级数值必须是[1,100]的整数"),
            @ApiErrorCode(code = "ssc.100002", desc = "单据数量不能超过1000"),
            @ApiErrorCode(code = "ssc.100003", desc = "单据信息不能为空")})
    public CustomApiResult<?> updateTaskPriority(@NotNull @Valid @ApiRequestBody(value = "优先级信息") UpdateTaskPriority updateTaskPriority) {
        // The range check unboxes this Integer and the count checks call size() on the list, so
        // both are assumed non-null; a null throws NullPointerException rather than yielding an
        // error code.
        Integer taskPriority = updateTaskPriority.getTaskPriority();
        List<BillInfo> billInfoList = updateTaskPriority.getBillInfoList();
        // Bounds are inclusive: 1 and 100 pass, while 0 or 101 return ssc.100001. This runs before
        // the bill checks, so a bad priority is reported even when the list is also invalid.
        if(taskPriority > 100 || taskPriority < 1){
            return CustomApiResult.fail("ssc.100001", ResManager.loadKDString("优先级数值必须是[1,100]的整数","UpdateTaskPriorityApiController_1","ssc-task-webapi", new Object[0]));
        }
        if(billInfoList.size()==0){
            return CustomApiResult.fail("ssc.100003", ResManager.loadKDString("单据信息不能为空","UpdateTaskPriorityApiController_2","ssc-task-webapi", new Object[0]));
        }
        if(billInfoList.size()>1000){
            return CustomApiResult.fail("ssc.100002", ResManager.loadKDString("单据数量不能超过1000","UpdateTaskPriorityApiController_0","ssc-task-webapi", new Object[0]));
        }
        // Each bill is sent on as a map holding exactly the keys billId and billType, copied from
        // the BillInfo getters.
        List<Map<String,Object>> billList = new ArrayList<>(billInfoList.size());
        for(BillInfo billInfo:billInfoList){
            Map<String,Object> bill  = new HashMap<>(4);
            bill.put("billId",billInfo.getBillId());
            bill.put("billType",billInfo.getBillType());
            billList.add(bill);
        }
        // Dispatches updateTaskPriority on ITaskService of ssc/task with two arguments, the map
        // list and the priority. The return value is not inspected and becomes the response data
        // unchanged.
        Object resultData = DispatchServiceHelper.invokeBizService("ssc", "task","ITaskService",
                "updateTaskPriority",new Object[]{billList,taskPriority});
        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(true);
        result.setMessage(ResManager.loadKDString("优先级更新成功","UpdateTaskPriorityApiController_3","ssc-task-webapi", new Object[0]));
        result.setData(resultData);
        return result;
    }

    private boolean checkBillIdType(Object billId){
        if(billId instanceof Long){
            return true;
        }
        if(billId instanceof String){
            try{
                long parsedBillId = Long.parseLong((String) billId);
            }catch(Exception e){
                return false;
            }
        }else{
            try{
                long parsedBillId = (int)billId;
            }catch(Exception e){
                return false;
            }
        }
        return true;
    }

}
