/*
 * Mutable holder of the extension app id and work bill number. WorkBillConfigDTOBuilder fills it,
 * and BillFormModelBuilder reads both.
 */
package kd.ssc.task.business.workbill;

/**
 * 工单配置：工单生成的表单所在的扩展应用及表单编码
 */
public class WorkBillConfigDTO {

    private String extBizAppId;
    private String number;

    public String getExtBizAppId() {
        return extBizAppId;
    }

    public void setExtBizAppId(String extBizAppId) {
        this.extBizAppId = extBizAppId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
