/*
 * Moves target rows from four parent rows onto mapped kind ids, gives four other preset target
 * rows to the root organisation, and deletes the four parent rows with their related rows.
 * idNewKindMap drives both halves: its keys are the parents being deleted, its values the kinds
 * whose create org is reset. Every target row is read before any transaction to build the
 * regrouping batch. All writes then run in one new transaction, which the catch marks for rollback
 * if any statement throws.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
* @desc 将个性化的绩效考核指标底层从按组织划分更改为按预置划分
* 升级逻辑:
* 1.通过个性化的分组找到其父绩效考核指标的预置分类,然后将个性化绩效考核指标的分组更改为该值
* 2.通过4个预置的绩效考核分组将其数据权限更改为全公司，解除SSC中心的数据权限
* 3.删除个性化的底层

 */
public class AchieveIndicatorClassifyUpgradeServiceImpl implements IUpgradeService {
    /**
     * Keys are the parent target ids that DELETE_PRESET_ACHIEVE removes; values are the same four
     * kind ids that UPDATE_KIND_ORG hard-codes, so the two must be changed together.
     */
    private static Map<Long, Long> idNewKindMap = new HashMap<Long, Long>(4);
    private static final Set<Long> PRESET_ACHIEVE = new HashSet<Long>(Arrays.asList(1266614852818883584L, 1266616596860818432L, 1266602771419812864L, 1266610778916574208L));
    private static final String AIGO_KEY = "fi.ssc.AchieveIndicatorClassifyUpGradeServiceImpl";
    private static final String QUERY_SQL = "select fid,fparentid from t_tk_achievetarget";
    private static final String UPDATE_KIND_ORG = "update t_tk_achievekind set fcreateorgid = ? where fid in (1716567382384048128,1716567142503413760,1716564493422703616,1716566900206860288)";
    private static final String UPDATE_ACHIEVE_TARGET_GROUP = "update t_tk_achievetarget set fgroupid = ? where fid = ?";
    private static final String DEL_PRESET_ACHIEVE_STARTEGY = "delete from t_tk_achievetarget_u where fdataid in (1266614852818883584,1266616596860818432,1266602771419812864,1266610778916574208)";
    private static final String INSERT_PRESET_ACHIEVE_STRATEGY = "insert into t_tk_achievetarget_u(fdataid,fuseorgid) values(?,?)";
    private static final String UPDATE_PRESET_ACHIEVE_STRATEGY = "update t_tk_achievetarget set fctrlstrategy = '5',fcreateorgid = ? where fid in (1266614852818883584,1266616596860818432,1266602771419812864,1266610778916574208)";
    private static final String DELETE_PRESET_ACHIEVE = "delete from t_tk_achievetarget where fid in (1265197028707835904,1265198320863844352,1265197756159531008,1265197999445942272)";
    private static final String DELETE_PRESET_ACHIEVE_STRATWGY = "delete from t_tk_achievetarget_u where fdataid in (1265197028707835904,1265198320863844352,1265197756159531008,1265197999445942272)";
    private static final String DELETE_PRESET_ACHIEVE_L = "delete from t_tk_achievetarget_l where fid in (1265197028707835904,1265198320863844352,1265197756159531008,1265197999445942272)";
    private static final String DEL_ACHIEVETARGET_USEREG = "delete from t_tk_achievetargetusereg where fdataid in (1266614852818883584, 1266616596860818432, 1266602771419812864, 1266610778916574208)";

    static {
        idNewKindMap.put(1265197028707835904L, 1716567382384048128L);
        idNewKindMap.put(1265198320863844352L, 1716567142503413760L);
        idNewKindMap.put(1265197756159531008L, 1716564493422703616L);
        idNewKindMap.put(1265197999445942272L, 1716566900206860288L);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        Map<Long, Long> idParentMap = new HashMap<Long, Long>();
        //遍历所有的个性化绩效考核分组
        try (DataSet ds = DB.queryDataSet(AIGO_KEY, DBRoute.of("ssc"), QUERY_SQL)) {
            ds.forEach(row -> {
                Long fId = row.getLong("fid");
                // Skips the keyed parent rows themselves, since they are deleted later. Only
                // direct children are regrouped: a row whose fparentid is 1265197028707835904 gets
                // fgroupid 1716567382384048128, but that row's own children keep their group
                // because their parent is not a key.
                if (!idNewKindMap.containsKey(fId)) {
                    Long parentId = row.getLong("fparentid");
                    Long newGroupId = idNewKindMap.get(parentId);
                    if (newGroupId!=null) {
                        idParentMap.put(fId, newGroupId);
                    }
                }
            });
        }
        List<Object[]> paramList = new ArrayList<Object[]>(idParentMap.size());
        for (Map.Entry<Long,Long> entry : idParentMap.entrySet()){
            Object[] obj = new Object[]{entry.getValue(),entry.getKey()};
            paramList.add(obj);
        }
        UpgradeResult upgradeResult = new UpgradeResult();
        // Read before the transaction opens. The same id becomes the create org of the kinds and
        // preset targets and the use org of each inserted row.
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        List<Object[]> params = new ArrayList<Object[]>(4);
        for (Long fdataid : PRESET_ACHIEVE){
            Object[] obj = new Object[]{fdataid,rootOrgId};
            params.add(obj);
        }
        TXHandle txHandle = TX.requiresNew();
        StringBuilder sb = new StringBuilder();
        try {
            DB.execute(DBRoute.of("ssc"), UPDATE_KIND_ORG, new Object[]{rootOrgId});
            DB.executeBatch(DBRoute.of("ssc"), UPDATE_ACHIEVE_TARGET_GROUP, paramList);

            // The preset use-org rows are deleted before the insert, so each preset ends with one
            // root-org row even when the upgrade runs again.
            DB.execute(DBRoute.of("ssc"), DEL_PRESET_ACHIEVE_STARTEGY, new Object[]{});
            DB.executeBatch(DBRoute.of("ssc"), INSERT_PRESET_ACHIEVE_STRATEGY, params);
            DB.execute(DBRoute.of("ssc"), UPDATE_PRESET_ACHIEVE_STRATEGY, new Object[]{rootOrgId});

            // The parent rows are removed from the main, _l and _u tables only after their
            // children were repointed above.
            DB.execute(DBRoute.of("ssc"), DELETE_PRESET_ACHIEVE, new Object[]{});
            DB.execute(DBRoute.of("ssc"), DELETE_PRESET_ACHIEVE_L, new Object[]{});
            DB.execute(DBRoute.of("ssc"), DELETE_PRESET_ACHIEVE_STRATWGY, new Object[]{});
            // Targets the four PRESET_ACHIEVE ids, not the deleted parent rows.
            DB.execute(DBRoute.of("ssc"), DEL_ACHIEVETARGET_USEREG, new Object[]{});
        } catch (Exception e) {
            // The exception is formatted into the localized message through its toString text. The
            // early return still runs the finally block, which closes the handle.
            upgradeResult.setLog(String.format(ResManager.loadKDString("脚本升级异常：%s","AchieveIndicatorClassifyUpgradeServiceImpl_0","ssc-task-upgradeservice",new Object[0]),e));
            txHandle.markRollback();
            upgradeResult.setSuccess(false);
            return upgradeResult;
        }finally {
            txHandle.close();
        }
        upgradeResult.setLog(sb.toString());
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
