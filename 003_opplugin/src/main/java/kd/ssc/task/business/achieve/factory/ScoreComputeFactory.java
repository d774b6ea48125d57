/*
 * Gives a new engine for each request: RATIO gets the ratio engine and REVERSE_RATIO gets the
 * reverse one.
 */
package kd.ssc.task.business.achieve.factory;

import kd.ssc.enums.achieve.ScoreComputeTypeEnum;
import kd.ssc.task.business.achieve.score.IScoreComputeEngine;
import kd.ssc.task.business.achieve.score.RatioScoreComputeEngine;
import kd.ssc.task.business.achieve.score.ReverseRatioScoreComputeEngine;

/**
 * 按评分方式取得分计算引擎，无对应引擎时返回null
 */
public class ScoreComputeFactory {

    public static IScoreComputeEngine getScoreComputeInstance(ScoreComputeTypeEnum type) {
        // A switch on a null enum throws NullPointerException, and an unknown scoring code arrives
        // here as null, so null is checked first.
        if (type == null) {
            return null;
        }
        switch (type) {
            case RATIO:
                return new RatioScoreComputeEngine();
            case REVERSE_RATIO:
                return new ReverseRatioScoreComputeEngine();
            // Reached only by a constant that has no engine case.
            default:
                return null;
        }
    }
}
