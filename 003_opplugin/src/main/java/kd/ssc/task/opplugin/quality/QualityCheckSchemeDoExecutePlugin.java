/*
 * Runs one quality-check scheme inside the operation transaction and returns its outcome as JSON
 * in the operation result message. onPreparePropertys loads every field of the bill plus
 * creditjson_tag, so the scheme object handed to QualityCheckSchemeUtil.qualityCheckByImplement
 * carries all its data. beginOperationTransaction accepts exactly one entity. With zero, several
 * or a null array, it marks the operation failed and returns num = -1 with an error text. In both
 * branches the message is set, so callers can always parse it as JSON.
 */
package kd.ssc.task.opplugin.quality;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.task.common.QualityCheckSchemeUtil;

/**
 * 执行质检方案的操作插件
 */
public class QualityCheckSchemeDoExecutePlugin extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(QualityCheckSchemeDoExecutePlugin.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        // Every field is added, not a chosen few, because the whole scheme object is passed on to
        // the check utility.
        fields.addAll(billEntityType.getAllFields().keySet());
        //把贷记标签字段放进去
        fields.add("creditjson_tag");
    }


    /**
     * 执行单个质检方案，结果以 JSON 写入操作结果消息
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] entities = e.getDataEntities();
        OperationResult opr = this.getOperationResult();
        // Starts as an empty map with room for the error case's two keys. In the single-scheme
        // branch it is replaced by the utility's returned map.
        Map<String, Object> result = new HashMap<>(4);
        if (entities != null && entities.length == 1) {
            DynamicObject scheme = entities[0];
            //返回执行结果
            result = QualityCheckSchemeUtil.qualityCheckByImplement(scheme, false);

        } else {
            // Logs the received count, treating a null array as 0.
            log.warn("一次只能执行一个质检方案，但是传入了{}个！", entities == null ? 0 : entities.length);
            opr.setSuccess(false);
            result.put("num", -1);
            result.put("error", ResManager.loadKDString("一次只能执行一个质检方案。", "QualityCheckSchemeDoExecutePlugin_1", "ssc-task-opplugin"));
        }
        opr.setMessage(SerializationUtils.toJsonString(result));
    }
}
