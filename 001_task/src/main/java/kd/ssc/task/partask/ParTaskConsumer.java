package kd.ssc.task.partask;

/**
 * 多级任务消息消费者：消息由 CreateNewPartask.createNewTask 处理，其日志记在本类名下
 */
public class ParTaskConsumer {
}
