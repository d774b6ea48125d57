/*
 * Runs before the upgrade SQL and disables strategy 001 in t_bas_imagestrategy only when two
 * things hold: the first enabled image system configuration still matches its default, and no bill
 * image map row has a state other than '0'. beforeExecuteSqlWithResult reads the configuration
 * from the sys route and builds a comparison string from it. Only if that matches does it check
 * the ssc route for image state rows, and only then does it open a new transaction for the update.
 * Every path that skips the update reports success, and only a failing update returns a failure
 * result.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.ssc.enums.ImageDefaultConfigEnum;

/**
 * 影像系统仍为默认配置且无影像状态数据时，停用编号为001的影像编码生成策略
 */
public class ImageStrategyUpgradeServiceImpl implements IUpgradeService {

    /**
     * At most one enabled configuration is returned, and its columns are read back by name in
     * getEnableImageSystem.
     */
    private static final String QUERY_SQL0 = "select top 1 fnumber, fimagesystermip, fimageport, fimageurl from t_bas_imageconfig where fenable='A'";
    private static final String QUERY_SQL1 = "select top 1 fnumber from t_tk_billimagemap where fimagestate<>'0'";
    /**
     * The fenable='1' condition makes a second run match no rows, so repeating the upgrade leaves
     * the table unchanged.
     */
    private static final String UPDATE_SQL = "update t_bas_imagestrategy set fenable='0' where fnumber='001' and fenable='1'";

    public ImageStrategyUpgradeServiceImpl() {
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";
        List<Object[]> imageSystemConfigList = this.getEnableImageSystem(algoKey);
        // With no enabled image system there is nothing to compare, so the strategy is left as it
        // is.
        if (imageSystemConfigList.isEmpty()) {
            return this.getSuccessResult();
        } else {
            Object[] imageSystemConfig = imageSystemConfigList.get(0);
            String currentConfig = getCurrentImageConfig(imageSystemConfig);
            // The first element holds fnumber, and concatenating it with an empty string turns a
            // null number into the text "null" instead of throwing.
            String defaultConfig = ImageDefaultConfigEnum.getValue(imageSystemConfig[0] + "");
            boolean defaultConfigNotChange = StringUtils.equals(defaultConfig, currentConfig);
            // Because && short-circuits, the image state query runs only when the configuration is
            // unchanged.
            if (defaultConfigNotChange && !this.existImageState(algoKey)) {
                return this.updateImageStrategy();
            } else {
                return this.getSuccessResult();
            }
        }
    }

    private UpgradeResult updateImageStrategy() {
        try (TXHandle txHandle = TX.requiresNew("ssc_task_image_strategy_update")) {
            try {
                DB.execute(DBRoute.of("sys"), UPDATE_SQL);
            } catch (Throwable e1) {
                // Rollback is marked before returning, so the transaction ends in a rollback when
                // the try-with-resources closes the handle.
                txHandle.markRollback();
                return this.getFailResult(e1);
            }
        }

        return this.getSuccessResult();
    }

    private List<Object[]> getEnableImageSystem(String algoKey) {
        try (DataSet resultSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("sys"), QUERY_SQL0)) {
            List<Object[]> imageSystemConfigList = new ArrayList<>(16);
            for (Row row : resultSet) {
                Object[] paramArr = new Object[8];
                paramArr[0] = row.get("fnumber");
                paramArr[1] = row.get("fimagesystermip");
                paramArr[2] = row.get("fimageport");
                paramArr[3] = row.get("fimageurl");
                imageSystemConfigList.add(paramArr);
            }
            return imageSystemConfigList;
        }
    }

    private String getCurrentImageConfig(Object[] currentConfig) {
        String number = currentConfig[0] + "";
        String ip = currentConfig[1] + "";
        String port = currentConfig[2] + "";
        String url = currentConfig[3] + "";
        // String.join uses the number as the separator, so number N, ip a, port b and url c give
        // aNbNc, and null parts appear as "null".
        return String.join(number, ip, port, url);
    }

    private boolean existImageState(String algoKey) {
        DataSet resultSet = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1);
        Throwable e = null;

        try {
            // A single row with a non-zero state is enough, so only hasNext is checked and no row
            // is read.
            if (resultSet.hasNext()) {
                return true;
            }
        } catch (Throwable e1) {
            e = e1;
            // The exception is kept in e so that the finally block can attach a failure from close
            // as suppressed rather than lose the first error.
            throw e1;
        } finally {
            if (resultSet != null) {
                if (e != null) {
                    try {
                        resultSet.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                } else {
                    resultSet.close();
                }
            }

        }

        return false;
    }

    private UpgradeResult getSuccessResult() {
        UpgradeResult result = new UpgradeResult();
        // The log text is loaded through ResManager by resource key and project name instead of
        // being used as a literal.
        result.setLog(ResManager.loadKDString("影像编码生成策略升级成功", "ImageStrategyUpgradeServiceImpl_0", "ssc-task-upgradeservice", new Object[0]));
        result.setSuccess(true);
        return result;
    }

    private UpgradeResult getFailResult(Throwable e) {
        UpgradeResult result = new UpgradeResult();
        // The exception message goes to errorInfo, while the log carries the fixed failure text.
        result.setErrorInfo(e.getMessage());
        result.setLog(ResManager.loadKDString("影像编码生成策略升级失败", "ImageStrategyUpgradeServiceImpl_1", "ssc-task-upgradeservice", new Object[0]));
        result.setSuccess(false);
        return result;
    }
}
