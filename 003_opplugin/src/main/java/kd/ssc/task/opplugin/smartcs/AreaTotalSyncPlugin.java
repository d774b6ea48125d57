/*
 * Re-saves every knowledge area and its related knowledge records so that each passes through its
 * save plugins again. For each area id it runs save with an option carrying NOT_UPDATE, which
 * AreaSavePlugin checks to skip its update bookkeeping. It then re-saves that area's
 * knowledge-info rows in batches, first those flagged as subjects and then those flagged for robot
 * use. Each area has its own try, and a failure is logged with a summary of the ids attempted
 * before the loop moves on.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.smartcs.util.ExceptionHandler;
import kd.ssc.task.util.AlgUtil;

/**
 * 全量同步给AI
 */
public class AreaTotalSyncPlugin extends AbstractOperationServicePlugIn {

	/**
	 * Option name shared with AreaSavePlugin, which skips recording updates when a save carries
	 * it.
	 */
	public static final String NOT_UPDATE = "from_sync";

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		//查询出所有的知识领域
		String algoKey = "AreaTotalSyncPlugin";
		String personalDataKey = "isPersonalizeData";
		String entityName = "som_knowledge_area";
		StringJoiner stringJoiner = new StringJoiner(",");
		try (DataSet areas = QueryServiceHelper.queryDataSet(algoKey, entityName,
				"id", null, null)) {
			for (Row area : areas) {
				try {
					// A fresh joiner for each area collects what was attempted, so the logged text
					// describes only the area that failed.
					stringJoiner = new StringJoiner(",", "sync error:", ".");
					Long id = area.getLong("id");
					stringJoiner.add("area:" + id);
					// The supplier builds a new option object for each save call instead of
					// sharing one object.
					Supplier<OperateOption> opOption = () -> {
						OperateOption o = OperateOption.create();
						o.setVariableValue(personalDataKey, "0");
						o.setVariableValue(NOT_UPDATE, "1");
						return o;
					};
					DynamicObject areaDyo = BusinessDataServiceHelper.loadSingle(id, entityName);
					OperationServiceHelper.executeOperate("save", entityName, new DynamicObject[] { areaDyo }, opOption.get());

					DynamicObjectCollection infos = QueryServiceHelper.query("som_knowledge_info",
							"id,subject,rebortuse", new QFilter("area", "=", id).toArray());
					List<Long> subjects = new ArrayList<>(infos.size());
					List<Long> knowledge = new ArrayList<>(infos.size());
					for (DynamicObject info : infos) {
						// Subject rows are checked first, so a row with both flags is saved only
						// once as a subject; rows with neither flag are not re-saved.
						if (info.getBoolean("subject")) {
							subjects.add(info.getLong("id"));
						} else if (info.getBoolean("rebortuse")) {
							knowledge.add(info.getLong("id"));
						}
					}
					stringJoiner.add("subjects:" + subjects);
					// Splits the ids into batches of at most 1000 for each load and save call.
					AlgUtil.splitList(subjects ,1000).forEach(s -> {
						DynamicObject[] objects = BusinessDataServiceHelper.load(s.toArray(),
								EntityMetadataCache.getDataEntityType("som_knowledge_info"));
						OperationServiceHelper.executeOperate("save", "som_knowledge_info", objects, opOption.get());
					});
					stringJoiner.add("knowledge:" + knowledge);
					AlgUtil.splitList(knowledge ,1000).forEach(s -> {
						DynamicObject[] objects = BusinessDataServiceHelper.load(s.toArray(),
								EntityMetadataCache.getDataEntityType("som_knowledge_info"));
						OperationServiceHelper.executeOperate("save", "som_knowledge_info", objects, opOption.get());
					});
                } catch (Exception synEx) {
                    // The failure is logged against the global entity with id 0, together with the
                    // joiner text naming the area and the ids attempted.
                    ExceptionHandler.saveErrLog("som_knowledge_global", 0L, synEx, stringJoiner.toString());
				}
			}
		}
	}
}
