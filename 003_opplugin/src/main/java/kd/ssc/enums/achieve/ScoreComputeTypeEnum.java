/*
 * Scoring methods with their stored codes; the lookup turns a stored code into a constant that
 * ScoreComputeFactory uses to pick an engine.
 */
package kd.ssc.enums.achieve;

/**
 * 评分方式（scoringmethod）
 */
public enum ScoreComputeTypeEnum {

    /** 完成率计分：实际越高得分越高 */
    RATIO("1"),
    /** 反向完成率计分：实际越低得分越高（如成本、时长） */
    REVERSE_RATIO("2");

    private final String value;

    ScoreComputeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按评分方式取值查找，未知时返回null
     */
    public static ScoreComputeTypeEnum getScoreComputeTypeByValue(String value) {
        // Linear scan over both constants. A null or unknown code matches none and gives null,
        // which the factory in turn answers with null.
        for (ScoreComputeTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
