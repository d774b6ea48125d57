/*
 * Moves field-mapping entries from t_tk_dynamicfieldmapentry into t_tk_fieldmapentry, reparenting
 * each entry from a child page id to the rule bill pointing at it. A probe first checks that the
 * old table has rows. The old entries are then left-joined to rule bills on fid = fchildpkid,
 * collected in memory, batch-inserted, and the old table is emptied. Insert and delete share one
 * new transaction, so a failure rolls both back and is reported in the UpgradeResult. The nested
 * try/finally blocks close each DataSet and the handle, adding close errors as suppressed
 * exceptions.
 */
package kd.ssc.task.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class TaskBillFieldMapUpgradeServiceImpl implements IUpgradeService {
    /**
     * Columns match INSERT_SQL one for one, except that the inserted fid comes from the rule bill.
     */
    private static final String QUERY_SQL0 = "select fentryid, fid, fseq, ffieldconfiguration, ftype, fsourcefieldname, fsourcefieldnumber, fdynamicfield from t_tk_dynamicfieldmapentry";
    /**
     * fid is the rule bill's own id; fchildpkid is the child page it links to.
     */
    private static final String QUERY_SQL1 = "select fid, fchildpkid from t_tk_taskrulebill";
    private static final String INSERT_SQL = "insert into t_tk_fieldmapentry (fentryid, fid, fseq, ffieldconfiguration, ftype, fsourcefieldname, fsourcefieldnumber, fdynamicfield) values (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * There is no WHERE clause; because the left join keeps every old row, each deleted row has
     * first been inserted.
     */
    private static final String DELETE_DQL = "delete from t_tk_dynamicfieldmapentry";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult upgradeResult = new UpgradeResult();
        // The query calls below append _0 and _1 to tell their two queries apart.
        String algoKey = this.getClass() + ".beforeExecuteSqlWithResult()";
        // 旧表没有数据时无需迁移
        if (!this.hasDataToRemove(algoKey)) {
            upgradeResult.setLog(ResManager.loadKDString("业务单据字段映射没有数据需要迁移", "TaskBillFieldMapUpgradeServiceImpl_0", "ssc-task-upgradeservice"));
            upgradeResult.setSuccess(true);
            return upgradeResult;
        } else {
            // This is the same query as the probe, now read in full for the migration.
            DataSet oldData = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0);
            Throwable oldDataError = null;

            try {
                DataSet childBillData = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1);
                Throwable childBillError = null;
                try {
                    // The left fields omit the old fid, and the right-hand fid replaces it: an old
                    // entry with fid 100 and a rule bill with fid 7 and fchildpkid 100 produce a
                    // row with fid 7.
                    try (DataSet fieldMapData = oldData.leftJoin(childBillData).on("fid", "fchildpkid").select(new String[]{"fentryid", "fseq", "ffieldconfiguration", "ftype", "fsourcefieldname", "fsourcefieldnumber", "fdynamicfield"}, new String[]{"fid"}).finish()) {
                        List<Object[]> dataList = new ArrayList<>(16);
                        fieldMapData.forEach((row) -> {
                            // An entry with no matching rule bill gets a null fid, which is stored
                            // as 0 so the row is still migrated.
                            Object[] objects = new Object[]{row.get("fentryid"), row.get("fid") == null ? 0L : row.get("fid"), row.get("fseq"), row.get("ffieldconfiguration"), row.get("ftype"), row.get("fsourcefieldname"), row.get("fsourcefieldnumber"), row.get("fdynamicfield")};
                            dataList.add(objects);
                        });
                        // The transaction opens only after all rows are collected.
                        TXHandle requiresNew = TX.requiresNew("ssc_task_taskbill_child_fieldmap");
                        Throwable txError = null;
                        try {
                            try {
                                DB.executeBatch(DBRoute.of("ssc"), INSERT_SQL, dataList);
                                // The delete runs after the insert in the same transaction, so a
                                // rollback restores both tables together.
                                DB.execute(DBRoute.of("ssc"), DELETE_DQL);
                            } catch (Throwable batchError) {
                                // The error is returned in the result and not rethrown, so the
                                // outer error variables stay null on this path.
                                requiresNew.markRollback();
                                upgradeResult.setErrorInfo(batchError.getMessage());
                                upgradeResult.setLog(ResManager.loadKDString("业务单据字段映射数据迁移失败", "TaskBillFieldMapUpgradeServiceImpl_1", "ssc-task-upgradeservice"));
                                upgradeResult.setSuccess(false);
                                return upgradeResult;
                            }
                        } catch (Throwable e) {
                            txError = e;
                            throw e;
                        } finally {
                            // The handle is closed as try-with-resources would close it: a close
                            // error is suppressed into a pending exception, and is thrown
                            // otherwise.
                            if (requiresNew != null) {
                                if (txError != null) {
                                    try {
                                        requiresNew.close();
                                    } catch (Throwable closeError) {
                                        txError.addSuppressed(closeError);
                                    }
                                } else {
                                    requiresNew.close();
                                }
                            }
                        }
                    }
                    // Reached only when the insert and delete both completed.
                    upgradeResult.setLog(ResManager.loadKDString("业务单据字段映射数据迁移成功", "TaskBillFieldMapUpgradeServiceImpl_2", "ssc-task-upgradeservice"));
                    upgradeResult.setSuccess(true);
                    return upgradeResult;
                } catch (Throwable e) {
                    childBillError = e;
                    throw e;
                } finally {
                    // childBillData is closed before oldData, the reverse of the order they were
                    // opened in.
                    if (childBillData != null) {
                        if (childBillError != null) {
                            try {
                                childBillData.close();
                            } catch (Throwable closeError) {
                                childBillError.addSuppressed(closeError);
                            }
                        } else {
                            childBillData.close();
                        }
                    }

                }
            } catch (Throwable e) {
                oldDataError = e;
                throw e;
            } finally {
                if (oldData != null) {
                    if (oldDataError != null) {
                        try {
                            oldData.close();
                        } catch (Throwable closeError) {
                            oldDataError.addSuppressed(closeError);
                        }
                    } else {
                        oldData.close();
                    }
                }

            }
        }
    }

    /**
     * 查询旧表中是否有需要迁移走的数据
     */
    private boolean hasDataToRemove(String algoKey) {
        // Only whether a first row exists is checked; that decides if any migration work is
        // needed.
        DataSet oldData = DB.queryDataSet(algoKey, DBRoute.of("ssc"), QUERY_SQL0);
        Throwable error = null;

        boolean hasData;
        try {
            hasData = oldData.hasNext();
        } catch (Throwable e) {
            error = e;
            throw e;
        } finally {
            if (oldData != null) {
                if (error != null) {
                    try {
                        oldData.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    oldData.close();
                }
            }

        }

        return hasData;
    }
}
