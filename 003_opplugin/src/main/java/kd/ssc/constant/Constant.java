package kd.ssc.constant;

import kd.bos.db.DBRoute;

/**
 * 共享服务的公共常量
 */
public class Constant {

    /**
     * 共享服务数据库路由
     */
    public static final DBRoute SSC_DB_ROUTE = DBRoute.of("ssc");
}
