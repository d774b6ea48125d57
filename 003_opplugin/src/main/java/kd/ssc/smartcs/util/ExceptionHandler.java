/*
 * Turns a failed AI sync into one DataOutOfSync record and saves it at once through ExcpDto. The
 * short overload passes no context.
 */
package kd.ssc.smartcs.util;

import java.util.Arrays;

import kd.ssc.smartcs.dto.ExcpDto;
import kd.ssc.smartcs.enums.ExcpStateEnum;

/**
 * 记录与AI同步失败的数据：同步失败后平台与AI的数据不一致，记为 DataOutOfSync
 */
public class ExceptionHandler {

    public static void saveErrLog(String entityName, Object pk, Exception ex) {
        saveErrLog(entityName, pk, ex, null);
    }

    /**
     * @param context 出错时正在同步的数据说明，放在异常信息之前
     */
    public static void saveErrLog(String entityName, Object pk, Exception ex, String context) {
        ExcpDto dto = new ExcpDto();
        dto.setEntityNum(entityName);
        // Appending "" turns any key type into text; a null key becomes "null".
        dto.setDataId(pk + "");
        dto.setErrorState(ExcpStateEnum.DataOutOfSync.getValue());
        // With context "area 12" and message "timeout", the stored info is "area 12 timeout".
        dto.setErrorInfo(context == null ? ex.getMessage() : context + " " + ex.getMessage());
        dto.setErrorStack(Arrays.toString(ex.getStackTrace()));
        dto.save2DB();
    }
}
