/*
 * Before the upgrade SQL runs, sets fisdefault to "1" on every t_tk_levelentry row whose
 * fpriorityid is 2, using one query and one batch update on the ssc route.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class TaskBillChildFieldUpgradeServiceImpl implements IUpgradeService {
	private static final Log log = LogFactory.getLog("TaskBillChildFieldUpgradeServiceImpl");

    private static final String QUERY_SQL = "select fentryid, fpriorityid from t_tk_levelentry where fpriorityid = 2";
    private static final String UPDATE_SQL = "update t_tk_levelentry set fisdefault=?  where fentryid=?";
    
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey,
			String sqlFileName) {
		
		String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";
        
        DBRoute dbRoute = DBRoute.of("ssc");
        this.upgradeLevelEntry(algoKey, dbRoute);

		// The result is always success, because an exception from the query or the update leaves
		// the method instead of producing a failure result.
		return this.getUpgradeResult();
	}
	
	// 将优先级为2的层级分录的默认标志设为"1"
	private void upgradeLevelEntry(String algoKey, DBRoute dbRoute) {
        // The query is named by the class-based algoKey, and the finally block closes the data set
        // on every path, including the early return.
        DataSet dataSet = DB.queryDataSet(algoKey, dbRoute, QUERY_SQL);
        try {
        	if (dataSet.isEmpty()) {
	        	log.info("There is no LevelEntry need upgrade!");
	        	return;
        	}
        	List<Object[]> params = new ArrayList<Object[]>(9);
        	for (Row row : dataSet) {
        		Long priorityid = row.getLong("fpriorityid");
        		// This matches the SQL filter, so any row whose priority is not 2 is skipped.
        		if (2L != priorityid.longValue()) {
        			continue;
        		}
        		// Parameters follow the placeholder order of UPDATE_SQL: the new fisdefault value
        		// first, then fentryid.
        		Object[] paramArr = new Object[] {"1" , row.getLong("fentryid")};
        		params.add(paramArr);
        	}
        	// Avoids calling executeBatch with an empty parameter list.
        	if (!params.isEmpty()) {
        		DB.executeBatch(dbRoute, UPDATE_SQL, params);
        	}
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
	}
	
	private UpgradeResult getUpgradeResult() {
		UpgradeResult result = new UpgradeResult();
		result.setLog("LevelEntry upgrade success!");
        result.setSuccess(true);
        return result;
	}
	
}
