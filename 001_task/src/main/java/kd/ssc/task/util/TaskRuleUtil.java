/*
 * Both public methods run saveByEntry on a different entity. It loads the rows already stored for
 * the bill and keys them by task type, then reuses or creates one row per entry and saves them
 * together. Finally it deletes the rows whose task type no longer appears.
 */
package kd.ssc.task.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务规则（业务单据）的评估意见（task_dealopinionsopen）与评估系数（task_taskquantcoefficient）：
 * 按业务单据分录的任务类型各一条，basetype 为业务单据ID
 */
public class TaskRuleUtil {

	/**
	 * 按分录更新评估意见：新任务类型新增，已去掉的任务类型删除
	 */
	public static void saveOpinionByEntryCol(Long taskbillId, DynamicObjectCollection entryCol, Object ssccenter) {
		saveByEntry("task_dealopinionsopen", taskbillId, entryCol, ssccenter, null, null);
	}

	/**
	 * 按分录更新评估系数：新任务类型新增（系数默认1），已去掉的任务类型删除
	 */
	public static void saveCoefficientsByEntry(Long taskbillId, DynamicObjectCollection entryCol, Object ssccenter) {
		saveByEntry("task_taskquantcoefficient", taskbillId, entryCol, ssccenter, "coefficient", BigDecimal.ONE);
	}

	private static void saveByEntry(String entityName, Long taskbillId, DynamicObjectCollection entryCol,
			Object ssccenter, String defaultField, Object defaultValue) {
		QFilter billFilter = new QFilter("basetype", "=", taskbillId);
		Map<Long, DynamicObject> saved = new HashMap<>();
		for (DynamicObject row : BusinessDataServiceHelper.load(entityName, "id,basetype,tasktype,ssccenter",
				billFilter.toArray())) {
			// Keyed by task type id, so each entry finds its existing row in one lookup.
			saved.put(row.getLong("tasktype.id"), row);
		}
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject entry : entryCol) {
			long taskTypeId = entry.getLong("tasktype.id");
			// Entries with no task type selected read 0 and get no row.
			if (taskTypeId == 0L) {
				continue;
			}
			// remove() both fetches the row and marks it as kept, so whatever is left in saved
			// afterwards is stale. Example: with A and B stored and entries A and C, A is updated,
			// C is created and B is deleted.
			DynamicObject row = saved.remove(taskTypeId);
			if (row == null) {
				row = BusinessDataServiceHelper.newDynamicObject(entityName);
				row.set("basetype", taskbillId);
				row.set("tasktype", entry.get("tasktype"));
				if (defaultField != null) {
					// Only new rows get the default, so an edited coefficient on an existing row
					// is not reset to 1.
					row.set(defaultField, defaultValue);
				}
			}
			// ssccenter is rewritten on every kept row and every new row.
			row.set("ssccenter", ssccenter);
			rows.add(row);
		}
		SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
		// 分录中已去掉的任务类型
		if (!saved.isEmpty()) {
			List<Object> removedIds = new ArrayList<>();
			saved.values().forEach(row -> removedIds.add(row.getPkValue()));
			DeleteServiceHelper.delete(entityName, new QFilter("id", "in", removedIds).toArray());
		}
	}
}
