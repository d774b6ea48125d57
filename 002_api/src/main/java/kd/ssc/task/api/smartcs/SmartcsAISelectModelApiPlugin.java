/*
 * Serves an AI command by sending its parameters as JSON to SmartCustomerServiceHelper.getGroups
 * and turning the returned ServiceResult into the chat reply. A successful reply with a non-empty
 * list becomes a selection prompt of service groups. A business failure that carries a message is
 * shown as a plain text reply. Whatever happens, the finally block stores the outcome on the
 * event, so an exception still ends as an exception result rather than no result.
 */
package kd.ssc.task.api.smartcs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.mircoservice.result.ServiceResult;
import kd.ssc.mircoservice.helper.SmartCustomerServiceHelper;

public class SmartcsAISelectModelApiPlugin extends AbstractBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(SmartcsAISelectModelApiPlugin.class);

    /**
     * Holds the command code for the current thread only during doAICommand. The finally block
     * removes it so a pooled thread does not keep a stale code.
     */
    private static final ThreadLocal<String> command = new ThreadLocal<>();

    @Override
    public void doAICommand(AICommandEvent e) {
        String commandCode = e.getCommand().getCommand();
        logger.info("SmartCustomerServiceApiPlugin doAICommand:{} accept a request:", JSON.toJSONString(e));
        ApiResult apiResult = null;
        try{
            command.set(commandCode);
            ServiceResult serviceResult = invokeService(e);
            // Status and message are copied first without data. The data is then set by whichever
            // branch matches success or failure.
            apiResult = serviceResult.toApiResultWithoutData();
            if (apiResult.getSuccess()) {
                setApiResultData(apiResult, serviceResult);
            } else {
                setApiBizErrorResultData(apiResult, serviceResult);
            }
        }catch (Exception ex){
            apiResult=ApiResult.ex(ex);
            logger.error("SmartCustomerServiceApiPlugin doAICommand:{} occur exception:{}", commandCode, ExceptionUtils.getExceptionStackTraceMessage(ex));
            // This return does not skip the finally block, which still clears the thread-local and
            // sets the exception result on the event.
            return;
        } finally {
            command.remove();
            logger.info("SmartCustomerServiceApiPlugin doAICommand:{} response result:{}", commandCode, JSON.toJSONString(apiResult));
            e.setResult(apiResult);
        }
    }

    private ServiceResult invokeService(AICommandEvent e) {
        AICommand aiCommand = e.getCommand();
        String params = JSON.toJSONString(aiCommand.getParameter());
        String jsonResult = SmartCustomerServiceHelper.getGroups(params);
        // The reply is parsed into a raw ServiceResult, so its data is not checked against the
        // list type that setApiResultData expects.
        return JSON.parseObject(jsonResult, ServiceResult.class);
    }

    private void setApiResultData(ApiResult apiResult, ServiceResult<List<JSONObject>> serviceResult) {
        List<JSONObject> assistantDataList = serviceResult.getData();
        // A null or empty list leaves the result successful but without data.
        if (!CollectionUtils.isEmpty(assistantDataList)) {
            SelectsModel selectsModel = createSelectsModel(assistantDataList);
            ResponseModel responseModel = ResponseModel.createSelectsResponse(selectsModel);
            apiResult.setData(responseModel);
        }
    }

    private SelectsModel createSelectsModel(List<JSONObject> assistantDataList){
        List<SelectsModel.SelectItem> selects = new ArrayList<>(assistantDataList.size());
        for( JSONObject obj:assistantDataList){
            // Each group becomes one choice built from its staffIds and groupName strings, in list
            // order. A missing key gives null for that part.
            SelectsModel.SelectItem item = new SelectsModel.SelectItem(obj.getString("staffIds"),obj.getString("groupName"));
            selects.add(item);
        }
        String title = ResManager.loadKDString("客服分组", "SmartcsAISelectModelApiPlugin_1", "ssc-task-webapi", new Object[0]);
        return new SelectsModel(title,selects);
    }

    private void setApiBizErrorResultData(ApiResult apiResult, ServiceResult<String> serviceResult) {
        String message = serviceResult.getMessage();
        logger.info("SmartcsAITextModelApiPlugin data:{} from microservice", message);
        // A failure that has a message becomes a successful text reply with error code success, so
        // the chat shows the message. A null message leaves the failure as built.
        if (message != null) {
            ResponseModel content = ResponseModel.createTextResponse(message);
            apiResult.setData(content);
            apiResult.setSuccess(true);
            apiResult.setErrorCode("success");
        }
    }
}
