/*
 * Validates a work-bill definition before it is saved, collecting every problem for a bill into
 * one message instead of stopping at the first. For each bill it checks the bill number's format
 * and developer prefix, and for new bills whether the number or its table already exists. It then
 * walks each panel (entryentity) and its fields (subentryentity) with one duplicate-number set
 * shared across both levels. It checks format, length limits, entry tables and required field
 * properties. checkFieldProperties then compares each text field's new maxLength with the stored
 * one: shortening is an error, lengthening a warning.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.workbill.WorkBillCommonHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * @Desc:  工单配置保存校验
 */
public class WorkBillDefineValidator extends AbstractValidator {


    /**
     * Field types whose fields must have both fieldproperty and fieldpropertyjson_tag filled;
     * matched by exact type string.
     */
    private static final HashSet<String> mustInput = new HashSet<String>();

    static {
        mustInput.add("Basedata");
        mustInput.add("Assistant");
        mustInput.add("Text");
        mustInput.add("TextArea");
    }

    @Override
    public void validate() {

        // The bill number and every non-preset field number must start with this prefix.
        String isvPrefix = WorkBillCommonHelper.getIsvPrefix();// 开发商标识

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // One builder per bill; each failed check appends its message followed by "\r\n", so
            // all problems end up in a single error.
            StringBuilder sb = new StringBuilder();

            DynamicObject workBill = dataEntity.getDataEntity();
            String number = workBill.getString("number");

            // checkEngLetter treats null or empty as valid, so an empty number is not reported
            // here.
            if (!checkEngLetter(number)) {
                sb.append(ResManager.loadKDString("工单编码不符合规范，请采用英文字母、数字和下划线命名", "WorkBillDefineValidator_7", "ssc-task-opplugin", new Object[0]));
                sb.append("\r\n");
            }

            if (!number.startsWith(isvPrefix)) {
                sb.append(ResManager.loadKDString("工单编码需要以开发商标识开头", "WorkBillDefineValidator_1", "ssc-task-opplugin", new Object[0]));
                sb.append("\r\n");
            }

            // getFromDatabase is true for a bill loaded from storage, i.e. an update. Only new
            // bills get the uniqueness check, since an existing bill's own metadata and table
            // would count as duplicates.
            boolean updateObj = workBill.getDataEntityState().getFromDatabase();
            if (!updateObj) {
                boolean numberRepeat = MetadataDao.checkNumber(number);
                // For example, number "abc_wb" is checked against table "t_abc_wb" on the "ssc"
                // route.
                String tableName = "t_" + number;
                boolean tableRepeat = DB.exitsTable(DBRoute.of("ssc"), tableName);
                if (numberRepeat || tableRepeat) {
                    sb.append(ResManager.loadKDString("编码或对应表名重复", "WorkBillDefineValidator_2", "ssc-task-opplugin", new Object[0]));
                    sb.append("\r\n");
                }
            }

            DynamicObjectCollection panelEntryCollection = workBill.getDynamicObjectCollection("entryentity");

            // Shared by all panels and fields of this bill, so a field number equal to a panel
            // number, or to a field in another panel, is reported. Entries with check-meta "2" are
            // checked against the set but never added to it.
            HashSet<String> numberSet = new HashSet<>(16);
            for (DynamicObject entry : panelEntryCollection) {
                String pNumber = entry.getString("pnumber");
                String pName = entry.getString("pname");
                String pCheckMeta = entry.getString("pcheckmeta");

                if (!checkEngLetter(pNumber)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%s”的编码不符合规范，请采用英文字母、数字和下划线命名", "WorkBillDefineValidator_8", "ssc-task-opplugin", new Object[0]), pName));
                    sb.append("\r\n");
                }
                //面板层，使用已存在的元数据的字段不想校验重复
                if (numberSet.contains(pNumber)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%1$s”的编码%2$s已经存在", "WorkBillDefineValidator_3", "ssc-task-opplugin", new Object[0]), pName, pNumber));
                    sb.append("\r\n");
                } else {
                    if (!"2".equals(pCheckMeta)) {
                        numberSet.add(pNumber);
                    }
                }

                String panelType = entry.getString("ptype");
                // The limit depends on panel type: 25 characters for type "0", 20 for type "1",
                // none for other types. A 22-character number passes under "0" but fails under
                // "1".
                if ((panelType.equals("0") && pNumber.length() > 25) || (panelType.equals("1") && pNumber.length() > 20)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%s”的编码长度超出", "WorkBillDefineValidator_4", "ssc-task-opplugin", new Object[0]), pNumber));
                    sb.append("\r\n");
                }

                //使用已存在的元数据的面板，跳过后续校验
                if ("2".equals(pCheckMeta)) {
                    continue;
                }
                // Only type "1" panels with check-meta "0" get this check, on table "t_" + pNumber
                // + "_e" and on the "fi" route rather than the "ssc" route used for the bill
                // table.
                if (panelType.equals("1") && pCheckMeta.equals("0")) {
                    String entryTableName = "t_" + pNumber + "_e";
                    boolean existTable = DB.exitsTable(DBRoute.of("fi"), entryTableName);
                    if (existTable) {
                        sb.append(String.format(ResManager.loadKDString("面板%s中的表名已存在", "WorkBillDefineValidator_12", "ssc-task-opplugin", new Object[0]), pName));
                        sb.append("\r\n");
                    }
                }

                DynamicObjectCollection fieldEntryCollection = entry.getDynamicObjectCollection("subentryentity");
                // A panel with no field rows at all is not reported. Only a panel whose every
                // field has check-meta "2" gets the message.
                if (fieldEntryCollection.size() > 0) {
                    long realSize = fieldEntryCollection.stream().filter(field -> {
                        String fCheckMeta = field.getString("fcheckmeta");
                        return !"2".equals(fCheckMeta);
                    }).count();
                    if (realSize <= 0) {
                        sb.append(String.format(ResManager.loadKDString("面板“%s”未设置面板字段", "WorkBillDefineValidator_10", "ssc-task-opplugin", new Object[0]), pName));
                        sb.append("\r\n");
                    }
                }
                for (DynamicObject field : fieldEntryCollection) {
                    String fNumber = field.getString("fieldnumber");
                    String fieldName = field.getString("fieldname");
                    String fCheckMeta = field.getString("fcheckmeta");

                    if (!checkEngLetter(fNumber)) {
                        sb.append(String.format(ResManager.loadKDString("面板“%1$s”中的%2$s字段编码不符合规范，请采用英文字母、数字和下划线命名", "WorkBillDefineValidator_9", "ssc-task-opplugin", new Object[0]), pName, fieldName));
                        sb.append("\r\n");
                    }

                    //过滤已有的实体字段，不进行重复校验
                    if (numberSet.contains(fNumber)) {
                        sb.append(String.format(ResManager.loadKDString("面板%1$s中的%2$s字段编码%3$s已存在", "WorkBillDefineValidator_15", "ssc-task-opplugin", new Object[0]), pName, fieldName, fNumber));
                        sb.append("\r\n");
                    } else {
                        if (!"2".equals(fCheckMeta)) {
                            numberSet.add(fNumber);
                        }
                    }

                    // Preset fields are exempt from both the prefix rule and the 22-character
                    // limit.
                    boolean isPresetField = field.getBoolean("ispreset");
                    if (!isPresetField) {
                        if (!fNumber.startsWith(isvPrefix)) {
                            sb.append(ResManager.loadKDString("工单非预置字段需要以开发商标识开头", "WorkBillDefineValidator_5", "ssc-task-opplugin", new Object[0]));
                            sb.append("\r\n");
                        }
                        if (fNumber.length() > 22) {
                            sb.append(String.format(ResManager.loadKDString("字段%s的编码长度超出", "WorkBillDefineValidator_6", "ssc-task-opplugin", new Object[0]), fieldName));
                            sb.append("\r\n");
                        }
                    }

                    // 必录字段，需要填写字段属性
                    String fieldType = field.getString("fieldtype");
                    // Both fieldproperty and fieldpropertyjson_tag must be non-empty; either one
                    // missing produces the message.
                    if (mustInput.contains(fieldType)) {
                        String fp = field.getString("fieldproperty");
                        String fpJson = field.getString("fieldpropertyjson_tag");
                        if (fp == null || fp.isEmpty() || fpJson == null || fpJson.isEmpty()) {
                            sb.append(String.format(ResManager.loadKDString("面板“%1$s”中的“%2$s”字段需要录入“字段属性”。", "WorkBillDefineValidator_11", "ssc-task-opplugin", new Object[0]), pName, fieldName));
                            sb.append("\r\n");
                        }
                    }
                }
            }

            // 校验字段长度
            checkFieldProperties(dataEntity, workBill, panelEntryCollection);
            if (sb.length() > 0) {
                String errMsg = sb.toString();
                // Every appended message ends with "\r\n", so dropping the last two characters
                // removes only the final separator.
                this.addErrorMessage(dataEntity, errMsg.substring(0, errMsg.length() - 2));
            }

        }

    }

    /**
     * @Description 校验字段长度
     */
    private void checkFieldProperties(ExtendedDataEntity dataEntity, DynamicObject workBill, DynamicObjectCollection panelEntryCollection) {

        // Maps field-row id to the new maxLength from the in-memory JSON. It covers fields whose
        // type starts with "Text" and whose JSON is non-empty. NumberUtils.toInt yields 0 when
        // maxLength is absent or not numeric.
        Map<Long, Integer> fieldNewLengthMap = new HashMap<>();
        panelEntryCollection.stream().forEach(panelDynamicObject -> panelDynamicObject.getDynamicObjectCollection("subentryentity").stream()
                .filter(dynamicObject -> String.valueOf(dynamicObject.getString("fieldtype")).startsWith("Text"))
                .forEach(dynamicObject -> {
                    String fieldpropertyjsonTag = dynamicObject.getString("fieldpropertyjson_tag");
                    if (StringUtils.isNotEmpty(fieldpropertyjsonTag)) {
                        fieldNewLengthMap.put(dynamicObject.getLong("id"), NumberUtils.toInt(JSON.parseObject(fieldpropertyjsonTag).getString("maxLength")));
                    }
                }));

        //校验字段长度是否可以修改
        Map<String, List<String>> shortenMap = new HashMap<>(), lengthenMap = new HashMap<>();
        // Reads the stored version of this same bill, restricted to Text and TextArea fields, to
        // compare it with the lengths being saved.
        QFilter idFilter = new QFilter("id", "=", workBill.getLong("id"));
        QFilter typeFilter = new QFilter("entryentity.subentryentity.fieldtype", "in", new Object[]{"Text", "TextArea"});
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".checkFieldProperties", "ssc_billmanger",
                "id billid,entryentity.id,entryentity.pname, entryentity.subentryentity.id,entryentity.subentryentity.fieldnumber,entryentity.subentryentity.fieldname,entryentity.subentryentity.fieldpropertyjson_tag",
                new QFilter[]{idFilter, typeFilter}, null);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            String pname = row.getString("entryentity.pname"), fieldnumber = row.getString("entryentity.subentryentity.fieldnumber"), fieldname = row.getString("entryentity.subentryentity.fieldname"), fieldpropertyjsonTag = row.getString("entryentity.subentryentity.fieldpropertyjson_tag");
            Long detailid = row.getLong("entryentity.subentryentity.id");
            Integer newLength = fieldNewLengthMap.get(detailid);
            // A field is compared only if it has stored JSON and appears in the new-length map, so
            // fields without a stored length or without new JSON are ignored.
            if (StringUtils.isNotEmpty(fieldpropertyjsonTag) && Objects.nonNull(newLength)) {
                // Example: stored 100 and new 50 goes to shortenMap, new 200 goes to lengthenMap,
                // and equal lengths add nothing.
                int length = NumberUtils.toInt(JSON.parseObject(fieldpropertyjsonTag).getString("maxLength"));
                if (newLength > length) {  // 变更后长度变长
                    // Grouped by panel name, each entry formatted as "name（number）".
                    lengthenMap.computeIfAbsent(pname, key -> new ArrayList<>()).add(String.format("%s（%s）", fieldname, fieldnumber));
                } else if (newLength < length) {  // 变更后长度变短
                    shortenMap.computeIfAbsent(pname, key -> new ArrayList<>()).add(String.format("%s（%s）", fieldname, fieldnumber));
                }
            }
        }
        // Closed only after the loop completes normally.
        dataSet.close();
        // 字段长度变短，阻止保存
        if (ObjectUtils.isNotEmpty(shortenMap)) {
            // One heading error, then one error per panel listing its fields joined by "、".
            this.addErrorMessage(dataEntity, ResManager.loadKDString("字段长度不允许缩短，请修正：", "WorkBillDefineValidator_13", "ssc-task-opplugin", new Object[0]));
            shortenMap.forEach((k, v) -> this.addErrorMessage(dataEntity, String.format("%s：%s；", k, v.stream().collect(Collectors.joining("、")))));
        }
        // 字段长度变长，给出提示
        if (ObjectUtils.isNotEmpty(lengthenMap)) {
            // When shortening errors were also reported, the warning heading starts with a line
            // break to separate it from them.
            String prefix = ObjectUtils.isEmpty(shortenMap) ? "" : "\r\n";
            this.addWarningMessage(dataEntity, String.format(ResManager.loadKDString("%s字段最大长度变更，请同步修改数据库结构：", "WorkBillDefineValidator_14", "ssc-task-opplugin", new Object[0]), prefix));
            lengthenMap.forEach((k, v) -> this.addWarningMessage(dataEntity, String.format("%s：%s；", k, v.stream().collect(Collectors.joining("、")))));
        }

    }

    /**
     * 校验名字由字母数字下划线组成，且第一个字母不能是数字或下划线
     */
    private static boolean checkEngLetter(String code) {
        // Null or empty input counts as valid, leaving emptiness to other checks.
        if (code == null || code.isEmpty()) {
            return true;
        }
        // Must start with a letter, then letters, digits or underscores: "ab_1" matches, "1ab" and
        // "_ab" do not.
        String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";
        Pattern pattern = Pattern.compile(eng);
        Matcher matcher = pattern.matcher(code);

        if (matcher.matches()) {
            return true;
        }
        return false;
    }

}
