/*
 * Handles the getSmartCSPermission AI command. It rejects any other command code, validates the
 * AI_DEVICE and openId parameters, maps the device name to a TerminalAppEnum app id and asks
 * SmartcsUserAccessPermHelper for the user's permissions. Each failure sets success false with one
 * of the errCodes and a message; on success the permission map is returned under the key
 * permissions. validateParams must run before the lookup, because it keeps TerminalAppEnum.valueOf
 * from receiving an unknown name.
 */
package kd.ssc.task.api.smartcs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.ssc.smartcs.enums.TerminalAppEnum;
import kd.ssc.smartcs.util.SmartcsUserAccessPermHelper;

/**
 * Description: 获取云之家人工客户小K/app聊天机器人的权限
 * 目前支持场景：云之家原生小K、云之家轻应用小K获取权限
 */
public class SmartCsUserAccessPermApiService extends AbstractBillWebApiPlugin {

    private static final String CMD_CODE = "getSmartCSPermission";
    /**
     * Index 0 means a wrong command code, 1 a missing parameter, 2 no permission data found, and 3
     * an unsupported device.
     */
    private static final String[] errCodes = {"01", "02", "03", "04"};
    private static final String AI_DEVICE = "AI_DEVICE";
    private static final String OPENID = "openId";

    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        AICommand cmd = e .getCommand();
        // The result is taken from the event and changed in place, not replaced through setResult.
        ApiResult result = e .getResult();
        //检查是指令是否正确
        if(!CMD_CODE.equals(cmd.getCommand())){
            result.setSuccess(false);
            result.setErrorCode(errCodes[0]);
            result.setMessage("AI命令操作码错误");
            return ;
        }
        Map<String, Object> params = cmd.getParameter();
        //检查入参是否正确
        if(!validateParams(result, params)){
            return;
        }

        String appId = (String)params.get(AI_DEVICE);//AI应用编码
        String userId = (String)params.get(OPENID);//用户编码
        //查询用户的权限
        Map<String, Object> userPermMap = SmartcsUserAccessPermHelper
                .getPermSSCAndRole(TerminalAppEnum.valueOf(appId).getAppId(), userId);
        // A null map is reported with code 03. An empty map is not null and still counts as
        // success.
        if(userPermMap == null){
            result.setSuccess(false);
            result.setErrorCode(errCodes[2]);
            result.setMessage(ResManager.loadKDString("未查询到该用户的权限信息，请检查入参", "SmartCsUserAccessPermApiService_1",
                    "ssc-task-webapi", new Object[0]));
            return ;
        }
        result.setSuccess(true);
        Map<String, Object> data = new HashMap<>(1);
        data.put("permissions", userPermMap);
        result.setData(data);
    }

    /**
     * 入参校验
     * @param result
     * @param params
     * @return 成功（true）/失败（false）
     */
    private boolean validateParams(ApiResult result, Map<String, Object> params){
        //	AI设备代码	AI_DEVICE	String
        //  用户编码	openId	String
        String appId = (String)params.get(AI_DEVICE);
        // openId is required only for YZJ_CHATBOT and NATIVE_CHATBOT, so APP_CHATBOT passes
        // without one. For example, YZJ_CHATBOT with no openId gives code 02 naming openId. An
        // empty AI_DEVICE gives 02 naming AI_DEVICE, and openId is not checked.
        String userId = (String)params.get(OPENID);
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isEmpty(appId)) {
            sb.append(AI_DEVICE);
        } else if (TerminalAppEnum.YZJ_CHATBOT.name().equals(appId) || TerminalAppEnum.NATIVE_CHATBOT.name().equals(appId)){
            if(StringUtils.isEmpty(userId)){
                if (sb.length() > 0) sb.append("、 ");
                sb.append(OPENID);
            }
        }
        if (sb.length() > 0) {
            result.setSuccess(false);
            result.setErrorCode(errCodes[1]);
            result.setMessage(String.format(ResManager.loadKDString("入参：%s不能为空", "SmartCsUserAccessPermApiService_0",
                    "ssc-task-webapi", new Object[0]), sb.toString()));
            return false;
        }
        // A non-empty name outside the three chatbot values gets code 04. This check comes after
        // the missing-parameter check, so 02 takes precedence.
        if(!TerminalAppEnum.YZJ_CHATBOT.name().equals(appId) && !TerminalAppEnum.NATIVE_CHATBOT.name().equals(appId) && !TerminalAppEnum.APP_CHATBOT.name().equals(appId)){
            result.setSuccess(false);
            result.setErrorCode(errCodes[3]);
            result.setMessage(ResManager.loadKDString("只支持云之家原生小K和云之家轻应用小K", "SmartCsUserAccessPermApiService_2",
                    "ssc-task-webapi", new Object[0]));
            return false;
        }
        return true;
    }

}
