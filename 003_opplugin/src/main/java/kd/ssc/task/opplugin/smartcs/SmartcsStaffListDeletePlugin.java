/*
 * Replaces the standard delete with direct SQL. It cancels the original operation and deletes the
 * selected entry rows by id. It then checks which selected staff heads still have entries and runs
 * the "delete" operation on som_smartcs_staff for those left with none. The ids come from the
 * comma-separated option variables "entryids" and "fids".
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.constant.Constant;
import kd.ssc.smartcs.constant.SmartcsConstant;

/**
 * 智能客服 删除员工操作插件
 */
public class SmartcsStaffListDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 停止原操作
        e.setCancelOperation(true);
        // 获取所选分录id
        String entryIds = toIdList(this.getOption().getVariableValue("entryids"));
        String fidList = toIdList(getOption().getVariableValue("fids"));
        // Starts with every selected head; the query callback below removes each head that still
        // has entry rows.
        Set<Long> selectedStaff = new HashSet<>();
        // 删除单据体
        DB.update(Constant.SSC_DB_ROUTE, SmartcsConstant.SCSStaff.Entry.SQL.DELETE_ENTRY.apply(entryIds));
        // 判断所选员工的单据体是否全部删除，分录已全部删除的员工一并删除
        String[] fIds = fidList.split(",");
        Arrays.stream(fIds).forEach(fid -> selectedStaff.add(Long.valueOf(fid)));
        // For example, with fids "1,2" and entries remaining only for 2, the set ends as {1}, the
        // callback returns true, and head 1 is deleted.
        boolean toDeleteStaff = DB.query(Constant.SSC_DB_ROUTE
                , SmartcsConstant.SCSStaff.Entry.SQL.DISTINCT_FID.apply(fidList)
                , rs -> {
                    while (rs.next()) {
                        long fid = rs.getLong("fid");
                        selectedStaff.remove(fid);
                    }
                    // The callback both trims selectedStaff and reports whether any heads are left
                    // to delete.
                    return !selectedStaff.isEmpty();
                });
        if (toDeleteStaff) {
            OperationServiceHelper.executeOperate("delete", "som_smartcs_staff"
                    , selectedStaff.toArray(), OperateOption.create());
        }
    }

    /**
     * Trims each token, parses it as a long and rejoins with commas, so " 12, 7" becomes "12,7".
     * Any empty or non-numeric token throws NumberFormatException before SQL is built.
     */
    private static String toIdList(String ids) {
        StringJoiner joiner = new StringJoiner(",");
        for (String id : ids.split(",")) {
            joiner.add(String.valueOf(Long.parseLong(id.trim())));
        }
        return joiner.toString();
    }

}
