/*
 * Copies the index entries of three older child tables (customer appreciation, learning growth,
 * cost control) into t_tk_eva_processoperation, then recalculates extra points and final score for
 * evaluations with status 'C'. First the highest fseq of each parent fid already in the target
 * table is loaded into a map. The three source queries are then read in a fixed order, cp then lr
 * then cc, and each row gets the next sequence number for its parent. All rows go in one batch
 * insert. The score pass runs after it whatever its outcome, and both passes append to one shared
 * result log.
 */
package kd.ssc.task.upgradeservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.ssc.achieve.AchieveExtScoreHelper;

public class AchieveEvaluateDataUpgradeServiceImpl implements IUpgradeService {
    // 查询当前序号
    private static final String QUERY_ENTRY_SEQ = "SELECT fid,fseq FROM t_tk_eva_processoperation";
    // 查询要迁移的客户赞赏数据
    private static final String QUERY_ENTRY_CP = "SELECT B.fid, B.fentryid, B.fcpachieveid, B.fcptargettype, B.fcpunitid, B.fcpstandard, B.fcptarget, B.fcpweight, B.fcpactual, B.fcpapproved, B.fcpscore, B.fcpdescription"
            + " FROM t_tk_eva_customerpleased B INNER JOIN t_tk_achieveevalute A ON B.fid = A.fid"
            + " WHERE NOT EXISTS (SELECT 1 FROM t_tk_eva_processoperation C WHERE B.fentryid = C.fentryid)";
    // 查询要迁移的学习成长数据
    private static final String QUERY_ENTRY_LR = "SELECT B.fid, B.fentryid, B.flrachieveid, B.flrtargettype, B.flrunitid, B.flrstandard, B.flrtarget, B.flrweight, B.flractual, B.flrapproved, B.flrscore, B.flrdescription"
            + " FROM t_tk_eva_learngrowth B INNER JOIN t_tk_achieveevalute A ON B.fid = A.fid"
            + " WHERE NOT EXISTS (SELECT 1 FROM t_tk_eva_processoperation C WHERE B.fentryid = C.fentryid)";
    // 查询要迁移的成本管控数据
    private static final String QUERY_ENTRY_CC = "SELECT B.fid, B.fentryid, B.fccachieveid, B.fcctargettype, B.fccunitid, B.fccstandard, B.fcctarget, B.fccweight, B.fccactual, B.fccapproved, B.fccscore, B.fccdescription"
            + " FROM t_tk_eva_costcontrol B INNER JOIN t_tk_achieveevalute A ON B.fid = A.fid"
            + " WHERE NOT EXISTS (SELECT 1 FROM t_tk_eva_processoperation C WHERE B.fentryid = C.fentryid)";
    // 插入数据
    private static final String INSERT_ENTRY = "INSERT INTO t_tk_eva_processoperation (fid, fentryid, fseq, fpoachieveid, fpotargettype, fpounitid, fpostandard, fpotarget, fpoweight, fpoactual, fpoapproved, fposcore, fpodescription)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    // 更新
    private static final String QUERY_UPDATE_SCORE = "SELECT fid, fsscid, fassessdimension, fassessuserid, fperiodstart, fperiodend, ftotalscore FROM t_tk_achieveevalute WHERE fstatus = 'C'";
    /**
     * Parameter order is extra points, score, id, matching the arrays built in the score pass.
     */
    private static final String UPDATE_SCORE = "UPDATE t_tk_achieveevalute SET fextrapoint = ?, fscore = ? WHERE fid = ?";


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
//        考评指标分录序号升级
        HashMap<Long, Integer> maxSeqMap = new HashMap<>(32);
        try (DataSet seqDs = DB.queryDataSet("fi.ssc.achieve.updateEValuateData.seq", DBRoute.of("ssc"), QUERY_ENTRY_SEQ)) {
            // Grouping by fid keeps the highest fseq. For example, fseq 0, 1 and 2 under fid 10
            // give maxSeq 2, so the next copied entry of fid 10 gets 3.
            DataSet groupSet = seqDs.groupBy(new String[]{"fid"}).max("fseq", "maxSeq").finish();
            for (Row group : groupSet) {
                maxSeqMap.put(group.getLong("fid"), group.getInteger("maxSeq"));
            }
        }
//        考评指标合并至指标分录
        List<Object[]> params = new ArrayList<>();
        // One Integer variable serves all three loops. Because ++seq makes a new boxed value, it
        // has to be written back to the map after each row.
        Integer seq;
        try (DataSet cpDs = DB.queryDataSet("fi.ssc.achieve.updateEValuateData.cp", DBRoute.of("ssc"), QUERY_ENTRY_CP)) {
            for (Row row : cpDs) {
                Long mainId = row.getLong("fid");
                // A parent with no existing entries starts at -1, so its first copied entry gets
                // fseq 0.
                seq = maxSeqMap.computeIfAbsent(mainId, key -> -1);
                Object[] obj = new Object[]{
                        mainId,
                        row.get("fentryid"),
                        ++seq,
                        row.get("fcpachieveid"),
                        row.get("fcptargettype"),
                        row.get("fcpunitid"),
                        row.get("fcpstandard"),
                        row.get("fcptarget"),
                        row.get("fcpweight"),
                        row.get("fcpactual"),
                        row.get("fcpapproved"),
                        row.get("fcpscore"),
                        row.get("fcpdescription")
                };
                // Writing the increased number back lets the next row of the same parent get the
                // next number, and the same holds in the learning-growth and cost-control loops.
                // For example, a cp row at 3 is followed by an lr row at 4.
                maxSeqMap.put(mainId, seq);
                params.add(obj);
            }
        }
        try (DataSet lrDs = DB.queryDataSet("fi.ssc.achieve.updateEValuateData.lr", DBRoute.of("ssc"), QUERY_ENTRY_LR)) {
            for (Row row : lrDs) {
                Long mainId = row.getLong("fid");
                seq = maxSeqMap.computeIfAbsent(mainId, key -> -1);
                Object[] obj = new Object[]{
                        mainId,
                        row.get("fentryid"),
                        ++seq,
                        row.get("flrachieveid"),
                        row.get("flrtargettype"),
                        row.get("flrunitid"),
                        row.get("flrstandard"),
                        row.get("flrtarget"),
                        row.get("flrweight"),
                        row.get("flractual"),
                        row.get("flrapproved"),
                        row.get("flrscore"),
                        row.get("flrdescription")
                };
                maxSeqMap.put(mainId, seq);
                params.add(obj);
            }
        }
        try (DataSet ccDs = DB.queryDataSet("fi.ssc.achieve.updateEValuateData.cc", DBRoute.of("ssc"), QUERY_ENTRY_CC)) {
            for (Row row : ccDs) {
                Long mainId = row.getLong("fid");
                seq = maxSeqMap.computeIfAbsent(mainId, key -> -1);
                Object[] obj = new Object[]{
                        mainId,
                        row.get("fentryid"),
                        ++seq,
                        row.get("fccachieveid"),
                        row.get("fcctargettype"),
                        row.get("fccunitid"),
                        row.get("fccstandard"),
                        row.get("fcctarget"),
                        row.get("fccweight"),
                        row.get("fccactual"),
                        row.get("fccapproved"),
                        row.get("fccscore"),
                        row.get("fccdescription")
                };
                maxSeqMap.put(mainId, seq);
                params.add(obj);
            }
        }
        // When nothing needs copying, the insert is skipped and the result is marked successful
        // with an explanatory log.
        if (params.size() < 1) {
            upgradeResult.setLog(ResManager.loadKDString("没有需要进行分录迁移的数据。", "AchieveEvaluateDataUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
            upgradeResult.setSuccess(true);
        } else {
            try {
                DB.executeBatch(DBRoute.of("ssc"), INSERT_ENTRY, params);
                upgradeResult.setLog(ResManager.loadKDString("进行分录数据迁移成功。", "AchieveEvaluateDataUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
                upgradeResult.setSuccess(true);
            } catch (Throwable th) {
                upgradeResult.setErrorInfo(th.getMessage());
                upgradeResult.setLog(ResManager.loadKDString("进行分录数据迁移失败。", "AchieveEvaluateDataUpgradeServiceImpl_2", "ssc-task-upgradeservice"));
                upgradeResult.setSuccess(false);
            }
        }

//        已生效的指标评价需重新计算额外加减分
        List<Object[]> updateParams = new ArrayList<>();
        // Only evaluations with status 'C' are recalculated.
        try (DataSet scoreDs = DB.queryDataSet("fi.ssc.achieve.updateEValuateData.score", DBRoute.of("ssc"), QUERY_UPDATE_SCORE)) {
            for (Row row : scoreDs) {
                Long id = row.getLong("fid");
                String assessType = row.getString("fassessdimension");
                BigDecimal totalWeightScore = row.getBigDecimal("ftotalscore");
                // For dimension '1' the extra points are set to zero and the score equals the
                // stored total score.
                if ("1".equals(assessType)) {
                    Object[] obj = new Object[]{BigDecimal.ZERO, totalWeightScore, id};
                    updateParams.add(obj);
                } else if ("2".equals(assessType)) {
                    Long sscId = row.getLong("fsscid");
                    Long userId = row.getLong("fassessuserid");
                    Date startDate = row.getDate("fperiodstart");
                    Date endDate = row.getDate("fperiodend");

                    BigDecimal score;
                    BigDecimal userExtScore = AchieveExtScoreHelper.getUserExtScore(userId, sscId, startDate, endDate);
                    // A null extra score counts as none, so the score stays at the total and zero
                    // is stored as the extra points.
                    if (userExtScore != null) {
                        score = totalWeightScore.add(userExtScore);
                    } else {
                        score = totalWeightScore;
                        userExtScore = BigDecimal.ZERO;
                    }
                    Object[] obj = new Object[]{userExtScore, score, id};
                    updateParams.add(obj);
                }

            }
        }
        if (updateParams.size() < 1) {
            // The message is appended to the log of the entry migration, with the %s in the text
            // replaced by ";" as a separator.
            upgradeResult.setLog(upgradeResult.getLog() + String.format(ResManager.loadKDString("%s没有需要进行额外加减分升级的数据。", "AchieveEvaluateDataUpgradeServiceImpl_3", "ssc-task-upgradeservice"), ";"));
        } else {
            try {
                DB.executeBatch(DBRoute.of("ssc"), UPDATE_SCORE, updateParams);
                // On success the success flag is left as the entry migration set it.
                upgradeResult.setLog(upgradeResult.getLog() + String.format(ResManager.loadKDString("%s进行额外加减分升级成功。", "AchieveEvaluateDataUpgradeServiceImpl_4", "ssc-task-upgradeservice"), ";"));
            } catch (Throwable th) {
                upgradeResult.setErrorInfo(th.getMessage());
                upgradeResult.setLog(upgradeResult.getLog() + String.format(ResManager.loadKDString("%s进行额外加减分升级失败。", "AchieveEvaluateDataUpgradeServiceImpl_5", "ssc-task-upgradeservice"), ";"));
                // A failed score update marks the whole result as failed, even if the entry
                // migration succeeded.
                upgradeResult.setSuccess(false);
            }
        }
        return upgradeResult;
    }
}
