/*
 * Checks work bills before the generate operation. Each bill must have a data source, number and
 * name, and a nonzero target id from a previous sync. When all of these are present, the bill is
 * rejected if the chosen data source already has another ENTITY-type integration object whose
 * full_name equals the bill's number. A warning is added whenever the bill already has a source
 * object, because generating again overwrites it.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 共享工单管理--生成集成对象操作校验器
 */
public class GenIscObjectValidatorPlugin extends AbstractValidator {
    private static final String ISC_ENTITY_TYPE = "ENTITY";
    private static final String ISC_METADATA_SCHEMA = "isc_metadata_schema";

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringBuilder errorMsg = new StringBuilder();
            DynamicObject sourceDatas = (DynamicObject) dataEntity.getValue("source_datas");
            String sourceNumber = (String) dataEntity.getValue("source_number");
            String sourceName = (String) dataEntity.getValue("source_name");
            Long sourceId = (Long) dataEntity.getValue("sourceid");
            Long targetId = (Long) dataEntity.getValue("targetid");

            if (sourceDatas == null) {
                errorMsg.append(ResManager.loadKDString("“数据源”不允许为空。",
                        "SynIscObjectValidatorPlugin_0", "ssc-task-opplugin", new Object[0]));
                // Each error message ends in "\n\r", so several failures appear as separate lines
                // in one message.
                errorMsg.append("\n\r");
            }
            if (StringUtils.isEmpty(sourceNumber)) {
                errorMsg.append(ResManager.loadKDString("“编码”不允许为空。",
                        "GenIscObjectValidatorPlugin_0", "ssc-task-opplugin", new Object[0]));
                errorMsg.append("\n\r");
            }
            if (StringUtils.isEmpty(sourceName)) {
                errorMsg.append(ResManager.loadKDString("“名称”不允许为空。",
                        "GenIscObjectValidatorPlugin_1", "ssc-task-opplugin", new Object[0]));
                errorMsg.append("\n\r");
            }
            // Only an explicit 0 counts as not synced; a null targetid does not trigger this
            // message.
            if (Long.valueOf("0").equals(targetId)) {
                errorMsg.append(ResManager.loadKDString("工单未生成目标对象，请先进行同步集成对象操作。",
                        "GenIscObjectValidatorPlugin_3", "ssc-task-opplugin", new Object[0]));
                errorMsg.append("\n\r");
            }
            if (errorMsg.length() > 0) {
                // The substring drops only the final character, so the trailing "\r" is removed
                // and the "\n" remains. For example, one error "X\n\r" is posted as "X\n".
                this.addMessage(dataEntity, errorMsg.substring(0, errorMsg.length() - 1), ErrorLevel.Error);
            } else if (sourceDatas == null) {
                continue;
            } else if (!checkNameUniqueness(sourceDatas.getPkValue(), sourceId, sourceNumber)) {
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("选择的数据源已存在集成对象“%s”。",
                                "GenIscObjectValidatorPlugin_2",
                                "ssc-task-opplugin",
                                new Object[0]), sourceNumber));
            }

            // A nonzero sourceid means a source object was generated before. This warning is added
            // even when errors were recorded above.
            if (sourceId != 0) {
                this.addWarningMessage(dataEntity, ResManager.loadKDString("源对象已经生成，继续则覆盖原有源对象内容。",
                        "GenIscObjectValidatorPlugin_4",
                        "ssc-task-opplugin",
                        new Object[0]));
            }
        }
    }

    // 校验集成对象名称是否重复
    private boolean checkNameUniqueness(Object dataId, Long oldId, String name) {
        // A null data source id returns false, which the caller reports as a duplicate.
        if (dataId == null) {
            return false;
        }
        List<QFilter> filters = new ArrayList<>();
        QFilter groupFilter = new QFilter("group", "=", dataId);
        filters.add(groupFilter);
        QFilter typeFilter = new QFilter("type", "=", ISC_ENTITY_TYPE);
        filters.add(typeFilter);
        QFilter nameFilter = new QFilter("full_name", "=", name);
        filters.add(nameFilter);
        // When the bill already owns a source object, that object is excluded so regenerating it
        // is not a clash. For example, with sourceid 100, object 100 with the same full_name in
        // the group is ignored.
        if (!oldId.equals(Long.valueOf("0"))) {
            filters.add(new QFilter("id", "!=", oldId));
        }

        // Returns true when no matching integration object exists, that is, when the name is free.
        return !QueryServiceHelper.exists(ISC_METADATA_SCHEMA, filters.toArray(new QFilter[0]));
    }
}
