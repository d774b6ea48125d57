package kd.ssc.task.service;

import java.util.Map;

/**
 * Description:信用服务
 *
 */
public interface ICreditService {

    /**
     * 获取评分模型统计数据
     */
    public String getCreditBoardData(Map<String, Object> params);
}
