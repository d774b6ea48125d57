/*
 * Copies entries from t_tk_customerpleased, t_tk_learngrowth and t_tk_costcontrol into
 * t_tk_processoperation, giving each copied row the next sequence number within its scheme. A
 * first query records the highest existing fseq per scheme in maxSeqMap. The three copy loops then
 * read and advance that shared map. Within one scheme, the copied customerpleased rows are
 * numbered first, then the learngrowth rows, then the costcontrol rows. All rows are collected in
 * memory and written by a single batch insert at the end.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @desc 将之前考核方案分录中的数据迁移到流程分录中
 * 升级逻辑：
 * 1.将方案分录中的数据在数据没有被迁移的情况下将其迁移到流程分录中
 */
public class AchieveSchemeDataUpgradeServiceImpl implements IUpgradeService {
    private static final String PO_ENTRY_QUERY = "select fid,fseq from t_tk_processoperation";
    /**
     * Each copied row keeps its source fentryid, so the NOT EXISTS check makes a rerun skip
     * entries already copied. The inner join drops entries whose scheme row is no longer in
     * t_tk_achievescheme.
     */
    private static final String CP_ENTRY_QUERY = "SELECT B.fid, B.fentryid, B.fcpachieveid, B.fcptargettype, B.fcpunitid, B.fcpweight, B.fcpdescription, B.fcpstandard, B.fcptarget FROM t_tk_customerpleased B INNER JOIN t_tk_achievescheme A ON B.fid = A.fid WHERE NOT EXISTS (SELECT 1 FROM t_tk_processoperation C WHERE B.fentryid = C.fentryid)";
    private static final String LR_ENTRY_QUERY = "SELECT B.fid, B.fentryid, B.flrachieveid, B.flrtargettype, B.flrunitid, B.flrweight, B.flrdescription, B.flrstandard, B.flrtarget FROM t_tk_learngrowth B INNER JOIN t_tk_achievescheme A ON B.fid = A.fid WHERE NOT EXISTS (SELECT 1 FROM t_tk_processoperation C WHERE B.fentryid = C.fentryid)";
    private static final String CC_ENTRY_QUERY = "SELECT B.fid, B.fentryid, B.fccachieveid, B.fcctargettype, B.fccunitid, B.fccweight, B.fccdescription, B.fccstandard, B.fcctarget FROM t_tk_costcontrol B INNER JOIN t_tk_achievescheme A ON B.fid = A.fid WHERE NOT EXISTS (SELECT 1 FROM t_tk_processoperation C WHERE B.fentryid = C.fentryid)";
    private static final String ADD_TO_PO_ENTRY = "insert into t_tk_processoperation(fid,fentryid,fseq,fpoachieveid,fpotargettype,fpounitid,fpoweight,fpodescription,fpostandard,fpotarget)values(?,?,?,?,?,?,?,?,?,?)";
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        // Scheme id mapped to the last fseq used for that scheme; filled from the grouped query,
        // then advanced by every copied row.
        Map<Long,Integer> maxSeqMap = new HashMap<Long, Integer>(16);
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveSchemeDataUpgradeServiceImpl.queryAllScheme", DBRoute.of("ssc"), PO_ENTRY_QUERY)){
            // Keeps the largest fseq per scheme. For example, fseq 0, 1 and 2 under one fid give
            // maxSeq 2.
            DataSet groupDataSet = ds.groupBy(new String[]{"fid"})
                    .max("fseq","maxSeq")
                    .finish();
            for (Row group: groupDataSet){
                maxSeqMap.put(group.getLong("fid"),group.getInteger("maxSeq"));
            }
        }
        List<Object[]> params = new ArrayList<Object[]>(10);
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveSchemeDataUpgradeServiceImpl.cpEntry", DBRoute.of("ssc"), CP_ENTRY_QUERY)){
            while (ds.hasNext()){
                Row row = ds.next();
                //方案id
                Long fid = row.getLong("fid");
                // A scheme with no process rows starts at -1, so its first copied row gets 0. A
                // scheme with maxSeq 2 gets 3, then 4, and so on.
                Integer seq = maxSeqMap.computeIfAbsent(fid, key -> -1);
                Object[] obj = new Object[10];
                obj[0] = fid;
                obj[1] = row.get("fentryid");
                // Integer is immutable, so ++seq changes only the local variable. The put after
                // the row is built is what carries the new value to the next row of the same
                // scheme.
                obj[2] = ++seq;
                obj[3] = row.get("fcpachieveid");
                obj[4] = row.get("fcptargettype");
                obj[5] = row.get("fcpunitid");
                obj[6] = row.get("fcpweight");
                obj[7] = row.get("fcpdescription");
                obj[8] = row.get("fcpstandard");
                obj[9] = row.get("fcptarget");
                params.add(obj);
                //重新将最大值放入Map中
                maxSeqMap.put(fid,seq);
            }
        }
        // Runs after the customer loop and reuses its map, so these rows continue the numbering
        // instead of restarting it.
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveSchemeDataUpgradeServiceImpl.lrEntry", DBRoute.of("ssc"), LR_ENTRY_QUERY)){
            while(ds.hasNext()){
                Row row = ds.next();
                Long fid = row.getLong("fid");
                Integer seq = maxSeqMap.computeIfAbsent(fid, key -> -1);
                Object[] obj = new Object[10];
                obj[0] = fid;
                obj[1] = row.get("fentryid");
                obj[2] = ++seq;
                obj[3] = row.get("flrachieveid");
                obj[4] = row.get("flrtargettype");
                obj[5] = row.get("flrunitid");
                obj[6] = row.get("flrweight");
                obj[7] = row.get("flrdescription");
                obj[8] = row.get("flrstandard");
                obj[9] = row.get("flrtarget");
                params.add(obj);
                maxSeqMap.put(fid,seq);
            }
        }
        try(DataSet ds = DB.queryDataSet("fi.ssc.AchieveSchemeDataUpgradeServiceImpl.ccEntry", DBRoute.of("ssc"), CC_ENTRY_QUERY)){
            while(ds.hasNext()){
                Row row = ds.next();
                Long fid = row.getLong("fid");
                Integer seq = maxSeqMap.computeIfAbsent(fid, key -> -1);
                Object[] obj = new Object[10];
                obj[0] = fid;
                obj[1] = row.get("fentryid");
                obj[2] = ++seq;
                obj[3] = row.get("fccachieveid");
                obj[4] = row.get("fcctargettype");
                obj[5] = row.get("fccunitid");
                obj[6] = row.get("fccweight");
                obj[7] = row.get("fccdescription");
                obj[8] = row.get("fccstandard");
                obj[9] = row.get("fcctarget");
                params.add(obj);
                maxSeqMap.put(fid,seq);

            }
        }
        //将参数放入数据库中持久化
        if (params.size() != 0){
            // One batch holds all three sources. The logged count is the length of the array that
            // executeBatch returns.
            int[] res = DB.executeBatch(DBRoute.of("ssc"),ADD_TO_PO_ENTRY,params);
            upgradeResult.setLog(String.format(ResManager.loadKDString("绩效考核方案分录数据迁移：%s","AchieveSchemeDataUpgradeServiceImpl_0","ssc-task-upgradeservice",new Object[0]),new Object[]{res.length}));
        }else{
            upgradeResult.setLog(ResManager.loadKDString("绩效考核方案分录无需要迁移的数据","AchieveSchemeDataUpgradeServiceImpl_1","ssc-task-upgradeservice",new Object[0]));
        }
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }
}
