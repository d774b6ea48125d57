/*
 * Scores by reverse ratio, so a lower approved value scores higher, rounded half up to two
 * decimals.
 */
package kd.ssc.task.business.achieve.score;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 反向完成率计分：标准分 × 目标值 / 核定值，核定值为0时无法计算
 */
public class ReverseRatioScoreComputeEngine implements IScoreComputeEngine {

    @Override
    public BigDecimal computeIndicatorScore(Long indicatorId, BigDecimal standardScore, BigDecimal targetValue,
                                            BigDecimal actualValue, BigDecimal approvedValue) {
        // Dividing by a zero approved value would throw ArithmeticException, so null is returned
        // instead.
        if (approvedValue.signum() == 0) {
            return null;
        }
        // Example: standard 20, target 30, approved 40 gives 20 × 30 / 40 = 15.00.
        return standardScore.multiply(targetValue).divide(approvedValue, 2, RoundingMode.HALF_UP);
    }
}
