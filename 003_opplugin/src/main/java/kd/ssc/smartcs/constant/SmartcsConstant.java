package kd.ssc.smartcs.constant;

import java.util.function.Function;

/**
 * 智能客服常量
 */
public class SmartcsConstant {

    /**
     * 智能客服员工（som_smartcs_staff）
     */
    public static class SCSStaff {

        /**
         * 员工分录表 t_tk_scs_staffentry：fid 员工id，fentryid 分录id，fisenable 启用标识（"1" 启用，"0" 禁用）
         */
        public static class Entry {

            /**
             * 分录 SQL，参数为逗号分隔的 id 列表（调用方已逐个解析为数字）
             */
            public static class SQL {

                /**
                 * 删除所选分录，参数为分录id
                 */
                public static final Function<String, String> DELETE_ENTRY =
                        entryIds -> "DELETE FROM t_tk_scs_staffentry WHERE fentryid IN (" + entryIds + ")";

                /**
                 * 查询仍有分录的员工，参数为员工id
                 */
                public static final Function<String, String> DISTINCT_FID =
                        fids -> "SELECT DISTINCT fid FROM t_tk_scs_staffentry WHERE fid IN (" + fids + ")";

                /**
                 * 查询启用标识等于 ? 的所选分录，参数为分录id
                 */
                public static final Function<String, String> SELECT_ENTRYID_BY_ISENBALE =
                        entryIds -> "SELECT fentryid FROM t_tk_scs_staffentry WHERE fentryid IN (" + entryIds
                                + ") AND fisenable = ?";

                /**
                 * 把所选分录的启用标识改为 ?，参数为分录id
                 */
                public static final Function<String, String> UPDATE_IS_ENABLE =
                        entryIds -> "UPDATE t_tk_scs_staffentry SET fisenable = ? WHERE fentryid IN (" + entryIds + ")";
            }
        }
    }
}
