/*
 * Repoints child target rows to kind ids and then deletes their parents. idNewKindMap starts with
 * four parent ids mapped to kind ids. The first query adds each row whose fmasterid is one of
 * those four, mapping it to its master's kind id. The second query updates every row whose
 * fparentid is any key of the map. The delete then removes every key: the four starting ids and
 * each row added.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @desc 将个性化绩效考核指标下级指标的分组更改为对应的预置分组
 * 升级逻辑：
 * 1.查询出所有的个性化绩效考核指标,通过其主数据找到其所属的预置绩效考核分组，更改其下级指标的分组为该预置分组
 * 2.删除预置及个性化的绩效考核指标
 */
public class AchieveTargetUpgradeServiceImpl implements IUpgradeService {
    /**
     * Static and enlarged by each call, so ids added during one call remain in the map for later
     * calls in the same class loader.
     */
    private static Map<Long,Long> idNewKindMap = new HashMap<Long, Long>(4);
    private static final String INDIVIDUATION_TARGET_QUERY = "select fid,fmasterid from t_tk_achievetarget where fid != fmasterid and fmasterid in (1265197028707835904,1265198320863844352,1265197756159531008,1265197999445942272)";
    private static final String TARGET_QUERY = "select fid,fparentid from t_tk_achievetarget";
    private static final String UPDATE_GROUP = "update t_tk_achievetarget set fgroupid = ? where fid = ?";
    static {
        idNewKindMap.put(1265197028707835904L,1716567382384048128L);
        idNewKindMap.put(1265198320863844352L,1716567142503413760L);
        idNewKindMap.put(1265197756159531008L,1716564493422703616L);
        idNewKindMap.put(1265197999445942272L,1716566900206860288L);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveTargetUpGradeServiceImpl.individuationQuery", DBRoute.of("ssc"), INDIVIDUATION_TARGET_QUERY)){
            ds.forEach(row -> {
                //个性化的绩效考核指标id
                Long fid = row.getLong("fid");
                Long masterId = row.getLong("fmasterid");
                //通过masterId从map中查询对应的预置分组
                Long targetGroupId = idNewKindMap.get(masterId);
                if (targetGroupId != null){
                    // For example, a row with fid 9 and fmasterid 1265197028707835904 is added as
                    // 9 mapped to 1716567382384048128. Its direct children then get that kind id
                    // in the next scan.
                    idNewKindMap.put(fid,targetGroupId);
                }
            });
        }
        List<Object[]> paramList = new ArrayList<Object[]>();
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveTargetUpGradeServiceImpl.queryAllTarget", DBRoute.of("ssc"), TARGET_QUERY)){
            ds.forEach(row -> {
                Long fid = row.getLong("fid");
                Long parentId = row.getLong("fparentid");
                Long targetGroupId = idNewKindMap.get(parentId);
                if (targetGroupId!=null){
                    paramList.add(new Object[]{targetGroupId,fid});
                }
            });
        }

        if (paramList.size()>0){
            DB.executeBatch(DBRoute.of("ssc"),UPDATE_GROUP,paramList);
        }

        if (idNewKindMap.size() > 0){
            // The IN list is built by joining the Long keys with commas.
            String condition = StringUtils.join(idNewKindMap.keySet().toArray(),",");
            String delSql = "delete from t_tk_achievetarget where fid in (%s)";
            DB.execute(DBRoute.of("ssc"),String.format(delSql,condition),new Object[]{});
        }
        result.setSuccess(true);
        return result;
    }
}
