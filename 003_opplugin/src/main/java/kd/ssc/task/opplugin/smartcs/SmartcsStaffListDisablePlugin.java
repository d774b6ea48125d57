/*
 * Enables or disables the selected staff entry rows with direct SQL. An opKey of "disableentry"
 * writes "0"; any other value writes "1". Before the update, it finds the entries already in the
 * target state and reports each one as a validation error. It then sets the success flag and bill
 * count and hides the result message. The update then runs for every selected entry, whether or
 * not errors were found.
 */
package kd.ssc.task.opplugin.smartcs;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.ssc.constant.Constant;
import kd.ssc.smartcs.constant.SmartcsConstant;

/**
 *  智能客服 禁用或启用员工操作插件
 */
public class SmartcsStaffListDisablePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        // 获取操作的参数
        String entryIds = toIdList(getOption().getVariableValue("entryids"));
        String rowKeys = getOption().getVariableValue("rowKeys");
        String opKey = getOption().getVariableValue("opKey");
        String opText = "disableentry".equals(opKey)
                ? ResManager.loadKDString("禁用", "SmartcsKDString_13", "ssc-task-opplugin")
                : ResManager.loadKDString("启用", "SmartcsKDString_14", "ssc-task-opplugin");
        // The same value is used both to find entries already in the target state and in the final
        // update.
        String opValue = "disableentry".equals(opKey) ? "0" : "1";

        String[] entryArr = entryIds.split(",");
        // rowKeys is matched to entryids by position, so it needs at least as many tokens as there
        // are entry ids.
        String[] rowKeyArr = rowKeys.split(",");
        // 查询已处于目标启用状态的分录，这些分录记为错误
        List<Long> errorEntryIds = DB.query(Constant.SSC_DB_ROUTE
                    , SmartcsConstant.SCSStaff.Entry.SQL.SELECT_ENTRYID_BY_ISENBALE.apply(entryIds),
                    new Object[]{opValue}, (ResultSet rs) -> {
                        // The fetch size is used only as the list's starting capacity.
                        List<Long> result = new ArrayList<>(rs.getFetchSize());
                        while (rs.next()) {
                            result.add(rs.getLong("fentryid"));
                        }
                        return result;
                    });
        // 在操作结果集中添加错误信息
        OperationResult operationResult = this.getOperationResult();
        ValidateResultCollection validateResults = operationResult.getValidateResult();
        List<ValidateResult> validateErrors = validateResults.getValidateErrors();
        Map<Long, Integer> entryMapRow = new HashMap<>(entryArr.length);
        for (int i = 0; i < entryArr.length; i ++) {
            // Entry ids are already normalized by toIdList, but row keys are parsed untrimmed, so
            // each must be plain digits.
            entryMapRow.put(Long.parseLong(entryArr[i]), Integer.parseInt(rowKeyArr[i]));
        }
        for (long entryId : errorEntryIds) {
            String errInfo;
            // With several selected entries the message names the row, for example
            // "第3行：该数据已为禁用状态。" for row key 3. With one entry the row is left out.
            if (entryArr.length > 1) {
                errInfo = String.format(ResManager.loadKDString("第%1$s行：该数据已为%2$s状态。", "SmartcsKDString_10"
                        , "ssc-task-opplugin"), entryMapRow.get(entryId), opText);
            } else {
                errInfo = String.format(ResManager.loadKDString("该数据已为%s状态。", "SmartcsKDString_11"
                        , "ssc-task-opplugin"), opText);
            }
            // Each error is keyed by the entry id, so the result can point to the offending row.
            ValidationErrorInfo info = new ValidationErrorInfo(""
                    , entryId, 0, 0, "001", "", errInfo, ErrorLevel.Error);
            ValidateResult validateResult = new ValidateResult();
            validateResult.setSuccess(false);
            validateResult.addErrorInfo(info);
            validateErrors.add(validateResult);
        }
        // The operation is marked failed when any entry was already in the target state. The bill
        // count is the number of selected entries, not the number changed.
        operationResult.setSuccess(errorEntryIds.isEmpty());
        operationResult.setBillCount(entryArr.length);
        // 不显示操作结果的消息提示
        operationResult.setShowMessage(false);
        // 更新所选分录的启用状态
        DB.update(Constant.SSC_DB_ROUTE, SmartcsConstant.SCSStaff.Entry.SQL.UPDATE_IS_ENABLE.apply(entryIds), new Object[]{opValue});
    }

    /**
     * Same normalization as in the delete plugin: each token is trimmed and parsed as a long, and
     * any bad token throws NumberFormatException.
     */
    private static String toIdList(String ids) {
        StringJoiner joiner = new StringJoiner(",");
        for (String id : ids.split(",")) {
            joiner.add(String.valueOf(Long.parseLong(id.trim())));
        }
        return joiner.toString();
    }

}
