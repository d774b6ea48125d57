/*
 * Serves an AI command that hands a user over to a human agent. The command parameters go as JSON
 * to SmartCustomerServiceHelper.callCustomerService, and the data string from a successful reply
 * is placed into a chat link opened in an iframe. A business failure with a message becomes a text
 * reply, and any exception becomes an exception result. The finally block always stores the
 * outcome on the event and clears the thread-local command code. getProtocol picks the scheme of
 * the link from a cached application parameter.
 */
package kd.ssc.task.api.smartcs;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UrlModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.bd.mircoservice.result.ServiceResult;
import kd.ssc.mircoservice.helper.SmartCustomerServiceHelper;

public class SmartcsAITextModelApiPlugin extends AbstractBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(SmartcsAITextModelApiPlugin.class);

    private static final ThreadLocal<String> command = new ThreadLocal<>();

    @Override
    public void doAICommand(AICommandEvent e) {
        String commandCode = e.getCommand().getCommand();
        logger.info("SmartcsAITextModelApiPlugin doAICommand:{} accept a request:", JSON.toJSONString(e));
        ApiResult apiResult = null;
        try {
            command.set(commandCode);
            ServiceResult serviceResult = invokeService(e);
            apiResult = serviceResult.toApiResultWithoutData();
            if (apiResult.getSuccess()) {
                setApiResultData(apiResult, serviceResult);
            } else {
                setApiBizErrorResultData(apiResult, serviceResult);
            }
        }catch (Exception ex){
            apiResult=ApiResult.ex(ex);
            logger.error("SmartcsAITextModelApiPlugin doAICommand:{} occur exception:{}", commandCode, ExceptionUtils.getExceptionStackTraceMessage(ex));
            // The finally block still runs after this return and sets the exception result on the
            // event.
            return;
        } finally {
            command.remove();
            logger.info("SmartcsAITextModelApiPlugin doAICommand:{} response result:{}", commandCode, JSON.toJSONString(apiResult));
            e.setResult(apiResult);
        }
    }

    private ServiceResult invokeService(AICommandEvent e) {
        AICommand aiCommand = e.getCommand();
        String params = JSON.toJSONString(aiCommand.getParameter());
        String jsonResult = SmartCustomerServiceHelper.callCustomerService(params);
        return JSON.parseObject(jsonResult, ServiceResult.class);
    }

    private void setApiBizErrorResultData(ApiResult apiResult, ServiceResult<String> serviceResult) {
        String message = serviceResult.getMessage();
        logger.info("SmartcsAITextModelApiPlugin data:{} from microservice", message);
        if (message != null) {
            // The message is shown as text, and the result is switched to success with code
            // success. A null message leaves the failure unchanged.
            ResponseModel content = ResponseModel.createTextResponse(message);
            apiResult.setData(content);
            apiResult.setSuccess(true);
            apiResult.setErrorCode("success");
        }
    }

    private void setApiResultData(ApiResult apiResult, ServiceResult<String> serviceResult) {
        String data = serviceResult.getData();
        logger.info("SmartcsAITextModelApiPlugin data:{} from microservice", data);
        // A successful reply with null data stays successful but carries no link.
        if (data != null) {
            String url = getProtocol()+ "://chat?openId=" + data;
            UrlModel urlModel = createUrlModel(url);
            ResponseModel content = ResponseModel.createUrlResponse(urlModel);
            apiResult.setData(content);
        }
    }

    /**
     * app id: 83bfebc8000037ac
     * @return
     */
    private String getProtocol(){
        // cloudhub-private is the result when the parameters are missing, when yzjurl holds
        // anything else, or when loading throws.
        String protocol = "cloudhub-private";
        try {
            // The parameters are read through the cache helper for a fixed application id, view
            // type, organisation and account book.
            AppParam appParam = new AppParam();
            appParam.setAppId("83bfebc8000037ac");
            appParam.setViewType("15");
            appParam.setOrgId(100000L);
            appParam.setActBookId(0L);
            Map<String, Object> appParameters = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
            if(appParameters == null) {
                logger.error("获取系统参数失败，系统参数为空");
                return protocol;
            }
            // Only an exact match of yzjurl with the URL string below selects the cloudhub scheme.
            // Any other value, including null or the same URL with a trailing slash, keeps the
            // private scheme.
            Object yzjurl = appParameters.get("yzjurl");
            if("https://www.yunzhijia.com".equals(yzjurl)) {
                return "cloudhub";
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so a parameter failure still yields a usable
            // link.
            logger.error("获取系统参数失败", e);
        }
        return protocol;
    }

    /**
     * Title and content both use the same localized label, and setIframe(true) asks for the link
     * to open embedded.
     */
    private UrlModel createUrlModel(String url){
        UrlModel urlModel = new UrlModel();
        urlModel.setTitle(ResManager.loadKDString("人工客服", "SmartcsAITextModelApiPlugin_1", "ssc-task-webapi", new Object[0]));
        urlModel.setContent(ResManager.loadKDString("人工客服", "SmartcsAITextModelApiPlugin_1", "ssc-task-webapi", new Object[0]));
        urlModel.setUrl(url);
        urlModel.setIframe(true);
        return urlModel;
    }
}
