/*
 * Before the upgrade SQL runs, fills in the company of credit files that still have company 0 with
 * the company of each file's user. The files are counted once, then loaded in pages of up to 1000,
 * ordered by id. For each page, updateCreditFile looks up the companies of the page's users in one
 * call, sets them and saves the page. It returns the last id so that the next page starts after
 * it.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 信用档案的公司字段数据迁移
 */
public class CreditFilesCompanyUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // When no file has company 0, the run ends successfully without querying further.
        if (!hasFileDataToUpgrade()) {
            result.setLog(ResManager.loadKDString("信用档案公司字段没有数据需要迁移","CreditFilesCompanyUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
            result.setSuccess(true);
            return result;
        }

        //信用档案数据分批更新,每批更新1000条数据
        if (hasFileDataToUpgrade()) {
            int maxSize = 1000;
            QFilter filter = new QFilter("company", "=", 0);
            int count;
            // The count is taken once at the start and fixes how many pages run, even though saved
            // files drop out of the filter.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "task_creditfiles", "id", new QFilter[]{filter}, null)) {
                count = dataSet.count("id", false);
            }
            // Pages run from 0 to count / 1000. For example, a count of 2500 gives pages of 1000,
            // 1000 and 500. A count of 2000 also runs a third page, with size 0. Each page starts
            // after the last id of the one before, as saved files leave the filter.
            long lastId = 0L;
            for (int pageIndex = 0; count > 0 && pageIndex <= count / maxSize; ++pageIndex) {
                int pageSize = maxSize;
                // sub is the number of files left for this page; when it is below 1000 it becomes
                // the page size.
                int sub = count - pageIndex * maxSize;
                if (sub < maxSize) {
                    pageSize = sub;
                }
                lastId = updateCreditFile(lastId, pageSize);
            }
        }
        result.setLog(ResManager.loadKDString("信用档案公司字段数据迁移成功","CreditFilesCompanyUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
        result.setSuccess(true);
        return result;
    }

    /**
     * Loads one page of files that still have company 0 and an id above lastId, ordered by id, and
     * answers the page's last id.
     */
    private long updateCreditFile(long lastId, int pageSize) {
        QFilter filter = new QFilter("company", "=", 0).and(new QFilter("id", ">", lastId));
        // The id filter and ascending order chain the pages together. The load always starts at
        // offset 0 because earlier files are excluded by id rather than skipped.
        DynamicObject[] files = BusinessDataServiceHelper.load("task_creditfiles",
                "id,user,company", new QFilter[]{filter}, "id asc", 0, pageSize);
        // The set collapses users shared by several files so each is looked up once; files without
        // a user are not changed.
        Set<Long> userIds = new HashSet<>();
        Arrays.stream(files).forEach(file -> {
            Object user = file.get("user");
            if (user != null) {
                userIds.add(((DynamicObject) user).getLong("id"));
            }
        });
        Map<Long, Long> companysOfUsers = UserServiceHelper.getCompanyByUserIds(new ArrayList<>(userIds));
        // When no user has a company, nothing is saved, yet the returned id still moves past these
        // files, so the next page does not load them again.
        if (!companysOfUsers.isEmpty()) {
            Arrays.stream(files).forEach(file -> {
                Object user = file.get("user");
                if (user != null) {
                    file.set("company", companysOfUsers.get(((DynamicObject) user).getLong("id")));
                }
            });
            SaveServiceHelper.save(files);
        }
        // An empty page returns lastId unchanged, so any later page repeats the same query.
        return files.length == 0 ? lastId : files[files.length - 1].getLong("id");
    }

    /**
     * Uses the same company filter as the count and the pages, here only as an existence test.
     */
    private boolean hasFileDataToUpgrade() {
        QFilter filter = new QFilter("company", "=", 0);
        return QueryServiceHelper.exists("task_creditfiles", new QFilter[]{filter});
    }
}
