/*
 * Fills in integration objects in two ways. setISCObjectBaseInfo stamps the type, creator,
 * creation time and enable flag. buildISCObject rewrites a source object's property rows from a
 * target object's rows. Both change the objects passed in and save nothing; buildISCObject returns
 * the list for the caller to save.
 */
package kd.ssc.workbill.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 集成对象（isc_metadata_schema）工具
 */
public class ISCUtil {

    /**
     * 新集成对象的基础信息：对象类型、创建人、创建时间、启用
     */
    public static void setISCObjectBaseInfo(DynamicObject iscObject, String type) {
        // The creator is a new bos_user object that holds only the id of the current request's
        // user.
        DynamicObject creator = BusinessDataServiceHelper.newDynamicObject("bos_user");
        creator.set("id", RequestContext.get().getCurrUserId());
        iscObject.set("type", type);
        iscObject.set("creator", creator);
        iscObject.set("createtime", new Date());
        // The enable flag is stored as the string "1", not as a boolean.
        iscObject.set("enable", "1");
    }

    /**
     * 由目标对象构建源对象：源对象的属性即目标对象的属性，属性名去掉开发商标识前缀
     *
     * @return 需保存的集成对象，其中编码为 sourceNumber 的是源对象
     */
    public static List<DynamicObject> buildISCObject(DynamicObject targetObject, DynamicObject sourceObject, long groupId,
                                                     String sourceNumber, String isvPrefix) {
        sourceObject.set("full_name", sourceNumber);
        DynamicObjectCollection sourceProps = sourceObject.getDynamicObjectCollection("prop_entryentity");
        // Clearing first leaves the source with exactly one row per target property, instead of
        // old rows plus new ones.
        sourceProps.clear();
        for (DynamicObject targetProp : targetObject.getDynamicObjectCollection("prop_entryentity")) {
            String propName = targetProp.getString("prop_name");
            if (propName.startsWith(isvPrefix)) {
                // With isvPrefix "kd_", the name kd_amount becomes amount; names without the
                // prefix are copied as they are.
                propName = propName.substring(isvPrefix.length());
            }
            sourceProps.addNew().set("prop_name", propName);
        }
        List<DynamicObject> iscObjects = new ArrayList<>(1);
        iscObjects.add(sourceObject);
        return iscObjects;
    }
}
