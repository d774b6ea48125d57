/*
 * Builds a query filter that matches records whose enable field equals "1" and whose status equals
 * "C".
 */
package kd.ssc.task.opplugin.util;

import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * @Descrpition 公用的过滤条件
 */
public class CommonFilterUtil {
    /**
     * 通用mdm元数据的启用状态QFilter(与审核状态组合)
     */
    public static QFilter getEnableMetaQFilterByMetaName(String metaName) {
        String point = ".";
        // A blank name drops both the prefix and the dot, giving plain enable and status fields;
        // for example, "org" yields org.enable and org.status.
        if (StringUtils.isBlank(metaName)) {
            metaName = "";
            point = "";
        }
        QFilter enableqf = new QFilter(new StringBuilder(metaName).append(point).append("enable").toString(), "=", "1");
        QFilter stateqf = new QFilter(new StringBuilder(metaName).append(point).append("status").toString(), "=", "C");
        return enableqf.and(stateqf);
    }
}
