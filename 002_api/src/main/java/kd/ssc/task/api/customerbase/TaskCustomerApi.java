/*
 * Gives subclasses one helper that forwards a parameter map to a named ITaskService method through
 * the dispatch service, with the map passed as the single argument.
 */
package kd.ssc.task.api.customerbase;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 任务中心自定义web api基类：调用任务云的任务服务
 */
public class TaskCustomerApi {

    /**
     * 以入参调用任务服务（ITaskService）的方法，返回其结果
     */
    protected Object invokeTaskService(String methodName, Map params) {
        return DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService", methodName, new Object[]{params});
    }
}
