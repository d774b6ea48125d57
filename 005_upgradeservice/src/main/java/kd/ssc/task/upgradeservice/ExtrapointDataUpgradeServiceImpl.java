/*
 * Gives each extra points row whose bill number is a single space a number built from its date and
 * a running sequence. The sequence starts at the table's total row count and rises by one per row.
 * All numbers are written in one batch on the ssc route.
 */
package kd.ssc.task.upgradeservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 额外积分数据补全单据编号
 **/
public class ExtrapointDataUpgradeServiceImpl implements IUpgradeService {

    private static final String QUERY_NULL_CODE_DATA = "select fid,fdate from t_tk_extrapoints where fbillno = ' '";

    private static final String UPDATE_NUMBER = "update t_tk_extrapoints set fbillno = ? where fid = ?";

    private static final String EXTRA_COUNT = "select count(fid) from t_tk_extrapoints";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        long count = 0;
        try (DataSet ds = DB.queryDataSet("fi.ssc.ExtrapointDataUpgradeServiceImpl.queryCount", DBRoute.of("ssc"), EXTRA_COUNT)) {
            // The count covers every row, numbered or not, and is read from the first column of
            // the single result row.
            count = ds.iterator().next().getInteger(0);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        List<Object[]> params = new ArrayList<>(10);
        try (DataSet ds = DB.queryDataSet("fi.ssc.ExtrapointDataUpgradeServiceImpl.queryNoBillNoData", DBRoute.of("ssc"), QUERY_NULL_CODE_DATA)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long fid = row.getLong("fid");
                Date date = row.getDate("fdate");
                String dateString = simpleDateFormat.format(date);
                // The count is zero-padded to eight digits. With 5 rows in the table, the first
                // blank row gets EWJJF-<its date as yyyyMMdd>-00000005 and the next gets 00000006.
                String countString = String.format("%08d",count);
                Object[] param = new Object[]{"EWJJF-" + dateString + "-" + countString, fid};
                params.add(param);
                count++;
            }
        }
        if (params.size() > 0) {
            DB.executeBatch(DBRoute.of("ssc"), UPDATE_NUMBER, params);
        }
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
