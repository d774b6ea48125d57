/*
 * App ids of the chatbot terminals; SmartcsUserAccessPermHelper compares the incoming appId with
 * APP_CHATBOT to decide how to find the staff.
 */
package kd.ssc.smartcs.enums;

/**
 * 智能客服的终端应用（AI设备）
 */
public enum TerminalAppEnum {

    /** 云之家轻应用小K，以云之家openId识别人员 */
    YZJ_CHATBOT("yzj_chatbot"),
    /** 云之家原生小K，以云之家openId识别人员 */
    NATIVE_CHATBOT("native_chatbot"),
    /** 应用内聊天机器人，人员为当前登录用户 */
    APP_CHATBOT("app_chatbot");

    private final String appId;

    TerminalAppEnum(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
