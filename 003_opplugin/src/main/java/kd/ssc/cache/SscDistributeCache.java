/*
 * Keeps one ConcurrentHashMap for the whole process, so any thread may remove entries; removal is
 * the only operation offered.
 */
package kd.ssc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 共享任务缓存（进程内）：如任务规则的单据类型 "ssc-task-billtype" 与操作 "ssc-task-operation"，
 * 规则变更后移除，下次读取时重建
 */
public class SscDistributeCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * 移除缓存项，返回被移除的值（无则为null）
     */
    public static Object remove(String key) {
        return CACHE.remove(key);
    }
}
