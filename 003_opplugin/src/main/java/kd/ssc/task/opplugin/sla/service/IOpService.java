/*
 * Contract for the init services: the fields to load, a check that may throw, then the change.
 */
package kd.ssc.task.opplugin.sla.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

/**
 * 操作接口
 */
public interface IOpService {
	List<String> getSelector();
	void validate(DynamicObject info) throws KDException;
	void process(DynamicObject info);
}
