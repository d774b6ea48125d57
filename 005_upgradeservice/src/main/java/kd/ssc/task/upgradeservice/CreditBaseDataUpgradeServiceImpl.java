/*
 * Before the upgrade SQL runs, keeps the credit data of one creation org and marks the data of
 * every other org discarded (status 'D'). The kept org is the one on the first loaded credit
 * level, and its levels get their upper bounds adjusted. Levels of other orgs are marked discarded
 * in memory and saved, and rows of four related tables that belong to other orgs are set to 'D' by
 * batched SQL. The shared parameter isUpgradeCreditData guards the run: a missing value fails,
 * "true" skips, and each successful path writes "true" back so the work runs only once.
 */
package kd.ssc.task.upgradeservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.util.TaskParamControlUtil;

/**
 * 信用等级/信用评分限值/信用档案/公共加扣分规则/影像加扣分权重数据升级，弃用其他共享中心的数据
 *
 */
public class CreditBaseDataUpgradeServiceImpl implements IUpgradeService {

    /**
     * Each statement marks one row discarded by fid; discardData supplies the ids of rows that
     * belong to other orgs, in batches.
     */
    private static final String UPDATE_CREFILES = "update t_tk_creditfiles set fstatus = 'D' where fid = ?";

    private static final String UPDATE_SCORELIMIT = "update t_tk_creditscorelimit set fstatus = 'D' where fid = ?";

    private static final String UPDATE_ADDSCORERULE = "update t_tk_creditcommrule set fstatus = 'D' where fid = ?";

    private static final String UPDATE_IMAGESUBSCORERULE = "update t_tk_creditbyimage set fstatus = 'D' where fid = ?";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        String upgradeParam = TaskParamControlUtil.querySscParam("isUpgradeCreditData");
        if (StringUtils.isEmpty(upgradeParam)) {
            return buildUpgradeResultAndWriteBackParam(result, "信用基础数据升级参数不存在，执行失败", false);
        }
        if ("true".equals(upgradeParam)) {
            return buildUpgradeResultAndWriteBackParam(result, "信用基础数据已完成升级，不再重复执行", true);
        }
        // These defaults are used only to declare the variables; when no level is loaded, the run
        // ends as having nothing to upgrade.
        Long createOrgid = 0L;
        BigDecimal maxValue = BigDecimal.ZERO;
        DynamicObject[] creditLevels = getCreditLevels();
        if (null != creditLevels && creditLevels.length > 0) {
            // The ordering puts the lowest creation org id first, so the org on this level is the
            // one whose data is kept.
            createOrgid = creditLevels[0].getLong("createorg.id");
            // Because maxvalue is sorted descending within each org, this is the kept org's
            // highest upper bound.
            maxValue = creditLevels[0].getBigDecimal("maxvalue");
            boolean hasOtherSsc = upgradeLevel(createOrgid, maxValue, creditLevels);
            if (!hasOtherSsc) {
                // With only one org there is nothing else to discard, so only the adjusted levels
                // are saved, outside any transaction.
                SaveServiceHelper.save(creditLevels);
                return buildUpgradeResultAndWriteBackParam(result, "信用等级数据已升级（不存在多共享中心的数据），升级成功", true);
            }
            // The level save and the four discards are grouped in one new transaction, which is
            // marked for rollback if any step throws.
            try (TXHandle h = TX.requiresNew("fircm_creditBaseDataUpgrade")) {
                try {
                    // 1、处理信用等级-弃用其他共享中心的创建组织
                    SaveServiceHelper.save(creditLevels);
                    //2、处理信用评分限值表
                    upgradeScoreLimit(createOrgid);
                    //3、处理信用档案
                    upgradeCreditFiles(createOrgid);
                    //4、处理公共加扣分规则
                    upgradeAddScoreRule(createOrgid);
                    //5、处理影像加扣分权重信息
                    upgradeImageSubScoreRule(createOrgid);
                } catch (Throwable e) {
                    // The failure path returns without writing the parameter back, so the next
                    // upgrade run tries again.
                    h.markRollback();
                    result.setErrorInfo(e.getMessage());
                    result.setLog("信用基础数据升级失败");
                    result.setSuccess(false);
                    return result;
                }
            }
            return buildUpgradeResultAndWriteBackParam(result, "信用基础数据升级成功", true);
        }

        return buildUpgradeResultAndWriteBackParam(result, "没有信用基础数据需要升级", true);
    }

    private UpgradeResult buildUpgradeResultAndWriteBackParam(UpgradeResult result, String log, boolean isSuccess) {
        if (isSuccess) {
            TaskParamControlUtil.writeBackParam("isUpgradeCreditData", "true");
        }
        result.setLog(log);
        result.setSuccess(isSuccess);
        return result;
    }

    /**
     * 获取信用等级列表
     *
     * @return 按创建组织升序、最大值降序排列的未弃用信用等级
     */
    private DynamicObject[] getCreditLevels() {
        QFilter[] qfilters = new QFilter[2];
        // Levels with no creation org (0) and levels already discarded are left out, so they are
        // neither kept nor discarded again.
        qfilters[0] = new QFilter("createorg", "!=", 0L);
        qfilters[1] = new QFilter("status", "!=", 'D');
        String orderBy = "createorg.id asc, maxvalue desc";
        return BusinessDataServiceHelper.load("task_creditlevel", "id, createorg.id, minvalue, maxvalue, status", qfilters, orderBy);
    }

    /**
     * 迁移信用等级
     *
     * @param createOrgid
     * @param maxValue
     * @param creditLevels
     */
    private boolean upgradeLevel(Long createOrgid, BigDecimal maxValue, DynamicObject[] creditLevels) {
        boolean hasOtherSsc = false;
        for (DynamicObject level : creditLevels) {
            // Levels of the kept org stay active. Any level whose upper bound is below the org's
            // highest gets that bound plus one; for example, bounds 100, 80 and 60 become 100, 81
            // and 61.
            if (createOrgid == level.getLong("createorg.id")) {
                BigDecimal perMaxVal = level.getBigDecimal("maxvalue");
                if (maxValue.compareTo(perMaxVal) > 0) {
                    level.set("maxvalue", perMaxVal.add(BigDecimal.ONE));
                }
            } else {
                //弃用其他共享中心的数据
                level.set("status", 'D');
                // A single level from another org is enough to send the caller down the
                // transactional path.
                hasOtherSsc = true;
            }
        }
        return hasOtherSsc;
    }

    /**
     * 信用档案 弃用的处理
     *
     * @param createOrgid
     */
    private void upgradeCreditFiles(Long createOrgid) {
        discardData("task_creditfiles", createOrgid, UPDATE_CREFILES);

    }

    /**
     * 信用评分限值表 弃用的处理
     *
     * @param createOrgid
     */
    private void upgradeScoreLimit(Long createOrgid) {
        discardData("task_creditscorelimit", createOrgid, UPDATE_SCORELIMIT);

    }

    /**
     * 公共规则加扣分值
     */
    private void upgradeAddScoreRule(Long createOrgid) {
        discardData("task_credit_commonrule", createOrgid, UPDATE_ADDSCORERULE);

    }

    /**
     * 影像规则子项加扣分权重表
     */
    private void upgradeImageSubScoreRule(Long createOrgid) {
        discardData("task_creditbyimagenew", createOrgid, UPDATE_IMAGESUBSCORERULE);

    }


    /**
     * 弃用其他共享中心数据
     *
     * @param entityName
     * @param createOrgid
     * @param executeSql
     */
    private void discardData(String entityName, Long createOrgid, String executeSql) {
        String algoKey = this.getClass() + ".discardData()";
        // 弃用其他共享中心的数据
        QFilter[] qfilters = new QFilter[2];
        // Every row whose org differs from the kept one is selected, unless it is already
        // discarded.
        qfilters[0] = new QFilter("createorg", "!=", createOrgid);
        qfilters[1] = new QFilter("status", "!=", 'D');
        // 每次批量更新1000条数据
        List<Object[]> params = new ArrayList<Object[]>(32);
        try (DataSet ds = QueryServiceHelper.queryDataSet(algoKey, entityName, "id, status", qfilters, null)) {
            for (Row row : ds) {
                Object[] paramArr = new Object[1];
                paramArr[0] = row.getLong("id");
                params.add(paramArr);
                // At 1000 ids the batch is sent to the fi route and the list is cleared for reuse,
                // so no batch grows beyond that size.
                if (params.size() == 1000) {
                    DB.executeBatch(DBRoute.of("fi"), executeSql, params);
                    params.clear();
                }
            }
        }
        // The remainder is sent after the dataset closes. For 2500 ids the batches are 1000, 1000
        // and 500, and none is sent for 0.
        if (!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("fi"), executeSql, params);
        }
    }

}
