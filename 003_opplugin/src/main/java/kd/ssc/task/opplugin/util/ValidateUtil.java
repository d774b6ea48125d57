/*
 * Static checks read a header field or entry from an ExtendedDataEntity and, when a check fails,
 * pass a caller-supplied message to the given AbstractValidatorOWR's addMessage. They cover empty
 * header values, missing entries, empty entry fields, and, for new bills only, duplicate string
 * values among enabled and audited records found through the ORM. The duplicate check gets its
 * enabled and audited condition from CommonFilterUtil, and none of the methods return a result;
 * their only effect is the added message.
 */
package kd.ssc.task.opplugin.util;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * @Descrpition 通用的校验方法
 */
public class ValidateUtil {
    /**
     * 判断基础属性是否为空
     * 空则提示：description
     */
    public static void nullValidateAndTip(ExtendedDataEntity dataEntity, String property, String description, AbstractValidatorOWR validator) {
        Object obj = dataEntity.getObjectByName(property);
        // A null value is always reported, while non-null values other than String,
        // DynamicObjectCollection or ILocaleString never produce a message.
        if (obj != null) {
            if (obj instanceof String) {
                String valueStr = obj.toString();
                if (StringUtils.isEmpty(valueStr)) {
                    validator.addMessage(dataEntity, description);
                }
            } else if(obj instanceof DynamicObjectCollection) {
                DynamicObjectCollection collection = (DynamicObjectCollection)obj;
                if(collection.size() <= 0) {
                    validator.addMessage(dataEntity,description);
                }
            }else if(obj instanceof ILocaleString) {
                ILocaleString iLocaleString = (ILocaleString)obj;
                String localStr = iLocaleString.getLocaleValue();
                if (StringUtils.isEmpty(localStr)) {
                    validator.addMessage(dataEntity, description);
                }
            }
        } else {
            validator.addMessage(dataEntity, description);
        }
    }

    /**
     * function description 判断分录中某字段是否为空，遇到第一个空值即提示
     *
     * @Param entryName   分录名
     * @Param property    分录的某字段名
     * @Param description 填写提示
     */
    public static void nullValidateAndTipEntry(ExtendedDataEntity dataEntity, String entryName, String property, String description, AbstractValidatorOWR validator) {
        // entryName must resolve to an entry collection, because the cast and the loop use it
        // without a null check.
        DynamicObjectCollection entryData = (DynamicObjectCollection) dataEntity.getObjectByName(entryName);
        // At most one message is added per entity, since the loop returns at the first row whose
        // field is null or an empty collection. An empty string in a row is not treated as empty
        // here.
        for (DynamicObject dyobj : entryData) {
            Object obj = dyobj.get(property);
            //property 字段为null或为空集合时提示
            if (obj == null) {
                validator.addMessage(dataEntity, description);
                return;
            } else if (obj instanceof DynamicObjectCollection) {
                if (((DynamicObjectCollection) obj).isEmpty()) {
                    validator.addMessage(dataEntity, description);
                    return;
                }
            }
        }
    }

    /**
     * function description 判断分录是否存在，分录为null或为空时提示
     *
     * @Param entryName 分录名称
     */
    public static void entryMustExist(ExtendedDataEntity dataEntity, String entryName, String description, AbstractValidatorOWR validator) {
        DynamicObjectCollection entryData = ((DynamicObjectCollection) dataEntity.getObjectByName(entryName));
        // A null entry and an entry with zero rows get the same message.
        if (entryData == null || entryData.isEmpty()) {
            validator.addMessage(dataEntity, description);

        }
    }

    /**
     * function description 新增时校验字段值在已启用且已审核的元数据中是否已存在，存在则提示
     *
     * @Param metaType 元数据标识
     * @Param field    字段标识，如name
     * @Param message  提示信息
     */
    public static void fieldExits(ExtendedDataEntity dataEntity, String metaType, String field, String message, AbstractValidatorOWR validator) {
        Object value = dataEntity.getValue(field);
        if (value != null) {
            // A non-zero primary key means the bill already exists, so only new bills are checked.
            // For example, id 0 continues to the query, while id 12345 returns at once.
            if (Long.parseLong(dataEntity.getBillPkId().toString()) != 0) {
                return;
            }
            // Only String values are queried; values of any other type skip the check.
            if (value instanceof String) {
                QFilter filter = new QFilter(field, "=", value.toString());
                // An empty prefix makes the filter test enable and status directly on metaType, so
                // only records with enable "1" and status "C" count as duplicates.
                QFilter enableFilter = CommonFilterUtil.getEnableMetaQFilterByMetaName("");
                QFilter[] filters = new QFilter[]{filter,enableFilter};
                ORM orm = ORM.create();
               // One message is added if any matching record exists.
               if(orm.exists(metaType,filters)){
                   validator.addMessage(dataEntity, message);
               }
            }
        }
    }
}
