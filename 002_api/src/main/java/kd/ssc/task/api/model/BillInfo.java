/*
 * Identifies one bill for UpdateTaskPriority; billId is an Object, so any id type can be carried.
 */
package kd.ssc.task.api.model;

/**
 * 单据信息：单据id及单据类型（单据标识）
 */
public class BillInfo {

    private Object billId;

    private String billType;

    public Object getBillId() {
        return billId;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
