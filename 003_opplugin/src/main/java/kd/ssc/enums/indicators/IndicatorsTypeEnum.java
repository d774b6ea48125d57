/*
 * Maps the three indicator kinds to the string codes returned by getType.
 */
package kd.ssc.enums.indicators;

/**
 * 指标类型（indicatorstype）：手工指标、基础指标、复合指标
 */
public enum IndicatorsTypeEnum {

    MANUAL("1"),
    BASE("2"),
    COMPOSITE("3");

    private final String type;

    IndicatorsTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
