/*
 * Holds only the custom date-range type, whose code getType returns as a string.
 */
package kd.ssc.enums.indicators;

/**
 * 时间范围（datetype），自定义时须填开始、结束时间
 */
public enum DateRangeEnum {

    CUSTOM("9");

    private final String type;

    DateRangeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
