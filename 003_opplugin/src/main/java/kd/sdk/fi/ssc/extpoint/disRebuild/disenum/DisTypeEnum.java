/*
 * Integer codes of the distribution kinds; Distribution compares AUTO_DIS's code with the disType
 * it is given.
 */
package kd.sdk.fi.ssc.extpoint.disRebuild.disenum;

/**
 * 分配类型：自动分配、智能审核不通过转人工
 */
public enum DisTypeEnum {

    AUTO_DIS(1),
    NOPASS_DIS(2);

    private final int value;

    DisTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
