/*
 * Sums one user's extra points in t_tk_extrapoints for one sscid over a date range, reading from
 * the "ssc" database route; getUserExtScore only forwards to getUserExtScoreNew.
 */
package kd.ssc.achieve;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 绩效额外加减分
 */
public class AchieveExtScoreHelper {

    private static final String QUERY_SQL = "select sum(fscore) fscore from t_tk_extrapoints "
            + "where fuserid = ? and fsscid = ? and fdate >= ? and fdate <= ?";

    /**
     * 用户在共享中心考核期间内的额外加减分合计，无加减分记录时返回null
     */
    public static BigDecimal getUserExtScoreNew(long userId, long sscId, Date startDate, Date endDate) {
        // Both date bounds are inclusive. SQL sum over no matching rows yields NULL, so a user
        // with no record gets null, not zero.
        return DB.query(DBRoute.of("ssc"), QUERY_SQL, new Object[]{userId, sscId, startDate, endDate},
                rs -> rs.next() ? rs.getBigDecimal("fscore") : null);
    }

    public static BigDecimal getUserExtScore(Long userId, Long sscId, Date startDate, Date endDate) {
        return getUserExtScoreNew(userId, sscId, startDate, endDate);
    }
}
