/*
 * Before the upgrade SQL runs, writes the current request's account id into faccountid of every
 * row in t_tk_scs_global on the ssc route and reports the outcome as an UpgradeResult.
 */
package kd.ssc.task.upgradeservice;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 把当前租户id赋值给云星空信息表的faccountid
 */
public class ScsGlobalParamUpgradeImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String accountId = RequestContext.get().getAccountId();
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            // The where 1 = 1 clause matches all rows, so an empty table is updated without error
            // and still reports success.
            DB.execute(DBRoute.of("ssc"), "update t_tk_scs_global set faccountid = ? where 1 = 1;", new Object[]{accountId});
            upgradeResult.setLog("set faccountid = " + accountId + " successfully!");
            upgradeResult.setSuccess(true);
        } catch (Exception e) {
            upgradeResult.setSuccess(false);
            upgradeResult.setErrorInfo(e.getMessage());
            upgradeResult.setLog("set faccountid = " + accountId + " failed!");
        }
        return upgradeResult;
    }
}
