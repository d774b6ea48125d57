/*
 * Declares one delete operation keyed by a Long file id, returning a String.
 */
package kd.ssc.task.service;

/**
 * 与知识库的交互服务接口
 *
 */
public interface KnowledgeService {
    String deleteById(Long fileId);
}
