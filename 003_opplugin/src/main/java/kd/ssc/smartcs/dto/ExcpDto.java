/*
 * Builds sync-exception records through setters and writes them as rows of t_tk_scs_excp on the
 * ssc route. A single save goes through the batch path too, so every row gets a fresh id from
 * DB.genLongId and is inserted by the same prepared statement.
 */
package kd.ssc.smartcs.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.ssc.constant.Constant;

/**
 * 智能客服同步异常记录，保存到异常表 t_tk_scs_excp
 */
public class ExcpDto {

    /**
     * The six placeholders must stay in step with the order of values built in batchSave2DB.
     */
    private static final String INSERT_SQL = "INSERT INTO t_tk_scs_excp (fid, fentitynum, fdataid, ferrorstate, "
            + "ferrorinfo, ferrorstack) VALUES (?, ?, ?, ?, ?, ?)";

    private String entityNum;
    private String dataId;
    private String errorState;
    private String errorInfo;
    private String errorStack;

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setErrorState(String errorState) {
        this.errorState = errorState;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    /**
     * 保存本条异常记录
     */
    public void save2DB() {
        // Wraps this record in a one-element list so that single and batch saves share the id and
        // insert logic.
        batchSave2DB(Collections.singletonList(this));
    }

    /**
     * 批量保存异常记录，每条一个新id
     */
    public static void batchSave2DB(List<ExcpDto> dtos) {
        List<Object[]> params = new ArrayList<>(dtos.size());
        for (ExcpDto dto : dtos) {
            // Order: new id, entity number, data id, error state, info, stack, matching the column
            // list of INSERT_SQL. Unset fields go in as null.
            params.add(new Object[]{DB.genLongId("t_tk_scs_excp"), dto.entityNum, dto.dataId, dto.errorState,
                    dto.errorInfo, dto.errorStack});
        }
        // All rows of the list are sent in one batch call.
        DB.executeBatch(Constant.SSC_DB_ROUTE, INSERT_SQL, params);
    }
}
