/*
 * Validates task_taskbill_child records on save across their filter, check and level entries.
 * validate runs four kinds of check per entity: the order of priority against timeliness in the
 * level entry, repeated rows in each of the three entries, and exactly one default level row. Each
 * helper returns a buffer of text, or null when nothing is wrong, and validate joins the non-null
 * results into a single error for the entity.
 */
package kd.ssc.task.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

public class TaskRuleChildSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        setEntityKey("task_taskbill_child");
    }

    @Override
    public void validate() {
        StringBuilder error = new StringBuilder();
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            StringBuffer levelOrderError = validateLevel(extendedDataEntity, null);
            if (levelOrderError != null) {
                error.append(levelOrderError).append(" \n\r");
            }

            StringBuffer filterDupError = validatorField(extendedDataEntity, "entryentityfilter",
                    ResManager.loadKDString("满足任务创建的条件", "TaskRuleChildSaveValidatorPlugin_0", "ssc-task-opplugin"), null);
            if (filterDupError != null) {
                error.append(filterDupError).append(" \n\r");
            }
            StringBuffer checkDupError = validatorField(extendedDataEntity, "entryentitycheck",
                    ResManager.loadKDString("检查项配置", "TaskRuleChildSaveValidatorPlugin_1", "ssc-task-opplugin"), null);
            if (checkDupError != null) {
                error.append(checkDupError).append(" \n\r");
            }
            StringBuffer levelDupError = validatorField(extendedDataEntity, "entryentitylevel",
                    ResManager.loadKDString("优先级和时效", "TaskRuleChildSaveValidatorPlugin_2", "ssc-task-opplugin"), null);
            if (levelDupError != null) {
                error.append(levelDupError).append(" \n\r");
            }

            StringBuffer defaultLevelError = validatorSystemRecord(extendedDataEntity, "entryentitylevel",
                    ResManager.loadKDString("优先级和时效", "TaskRuleChildSaveValidatorPlugin_2", "ssc-task-opplugin"));
            if (defaultLevelError != null) {
                error.append(defaultLevelError).append(" \n\r");
            }

            if (error.length() > 0) {
                // A validatorField part ends in "\n\r", so with the added " \n\r" it ends in "\n\r
                // \n\r", which is removed entirely; trim then strips the separator left after the
                // last part.
                String errorStr = error.toString().replace("\n\r \n\r", "").trim();
                this.addMessage(extendedDataEntity, errorStr, ErrorLevel.Error);
                // Reset per entity so messages are not carried over.
                error.setLength(0);
            }
        }
    }

    /**
     * Returns null when the order holds, else one message per offending row, concatenated without
     * a separator.
     */
    private StringBuffer validateLevel(ExtendedDataEntity extendedDataEntity, StringBuffer error) {
        StringBuffer errorMsg = new StringBuffer();
        DynamicObject tasktype = (DynamicObject) extendedDataEntity.getObjectByName("tasktype");
        DynamicObjectCollection levelRows = (DynamicObjectCollection) extendedDataEntity.getObjectByName("entryentitylevel");

        // Rows without a priority reference are skipped, but seq keeps the 1-based position in the
        // whole entry, so messages name the row the user sees.
        List<Map<String, Integer>> list = new ArrayList<>();
        for (int i = 0; i < levelRows.size(); i++) {
            Map<String, Integer> map = new HashMap<>();
            DynamicObject priorityObj = (DynamicObject) levelRows.get(i).get("priority");
            if (priorityObj != null) {
                int priorityValue = (int) priorityObj.get("priority");
                BigDecimal timeliness = (BigDecimal) levelRows.get(i).get("timeliness");
                map.put("priorityValue", priorityValue);
                // Timeliness must be non-null on rows that have a priority; intValue drops any
                // fraction, so 2.9 compares as 2.
                map.put("timeliness", timeliness.intValue());
                map.put("seq", i + 1);

                list.add(map);
            }
        }
        // Each kept row is compared with every later kept row; list.size() - 1 is -1 for an empty
        // list, so nothing runs.
        for (int i = 0; i < list.size() - 1; i++) {
            int listPriorityValue = list.get(i).get("priorityValue");
            int listTimeliness = list.get(i).get("timeliness");
            int listSeq = list.get(i).get("seq");

            // Later rows are scanned from the end, and the break stops at the first conflict so
            // each row is reported at most once; rows with equal priority values never conflict.
            for (int j = list.size() - 1; j > i; j--) {
                int priorityValueList = list.get(j).get("priorityValue");
                int timelinessList = list.get(j).get("timeliness");

                // A lower priority value with a larger timeliness than any later row fails, and so
                // does a higher one with a smaller timeliness. For example, row 1 (priority 1,
                // timeliness 10) against row 3 (priority 2, timeliness 5) reports row 1.
                if (listPriorityValue < priorityValueList && listTimeliness > timelinessList
                        || listPriorityValue > priorityValueList && listTimeliness < timelinessList) {
                    errorMsg.append(String.format(ResManager.loadKDString("优先级和时效分录第%s行：优先级越高，设置的时效应该越小", "TaskRuleChildSaveValidatorPlugin_4", "ssc-task-opplugin"), listSeq));
                    break;
                }
            }
        }

        if (errorMsg.length() > 0) {
            return errorMsg;
        }
        return null;
    }

    /**
     * Finds rows of one entry that share a display name and returns the entry label followed by
     * one line per group of equal rows, or null when all names differ.
     */
    private StringBuffer validatorField(ExtendedDataEntity extendedDataEntity, String entryName, String entry, StringBuffer errorin) {
        StringBuffer errorInfo = new StringBuffer();
        Map<String, String> map = null;
        StringBuffer errorMsg = null;

        StringBuilder error = new StringBuilder(entry).append(ResManager.loadKDString("分录：", "TaskRuleChildSaveValidatorPlugin_7", "ssc-task-opplugin"));
        HashSet<Integer> seqindex = null;
        boolean iserror = false;
        String name;
        DynamicObjectCollection entryRows = (DynamicObjectCollection) extendedDataEntity.getObjectByName(entryName);
        List<Map<String, String>> list = new ArrayList<>(10);
        for (int i = 0; i < entryRows.size(); i++) {
            map = new HashMap<>();
            name = "";
            // Filter rows compare their fieldname text. Level and check rows compare the name of
            // the referenced priority or check, and rows missing that reference keep the empty
            // name, so two such rows count as equal.
            if ("entryentityfilter".equals(entryName)) {
                name = (String) entryRows.get(i).get("fieldname");
            } else if ("entryentitylevel".equals(entryName)) {
                DynamicObject priorityObj = (DynamicObject) entryRows.get(i).get("priority");
                if (priorityObj != null) {
                    name = priorityObj.get("name") + "";
                }
            } else if ("entryentitycheck".equals(entryName)) {
                DynamicObject taskCheckObj = (DynamicObject) entryRows.get(i).get("taskcheck");
                if (taskCheckObj != null) {
                    name = taskCheckObj.get("name") + "";
                }

            }

            String seq = (i + 1) + "";

            map.put("name", name);
            map.put("seq", seq);
            list.add(map);
        }

        // list.size() is read on each pass, so rows removed below shrink the outer loop too.
        for (int i = 0; i < list.size() - 1; i++) {
            errorMsg = new StringBuffer();
            seqindex = new HashSet<>();
            seqindex.add(Integer.valueOf(list.get(i).get("seq")));
            for (int j = list.size() - 1; j > i; j--) {
                String namehead = String.valueOf(list.get(j).get("name"));
                // String.valueOf turns a null fieldname into "null", so two filter rows without a
                // field name also match.
                String nametail = String.valueOf(list.get(i).get("name"));

                if (namehead.equals(nametail)) {
                    errorMsg.append(list.get(i).get("name"));
                    seqindex.add(Integer.valueOf(list.get(j).get("seq")));
                    // Removing the matched row means it is not reported again as its own group;
                    // walking j downward keeps the indexes still to be visited valid.
                    list.remove(j);
                    errorMsg.delete(0, errorMsg.length());
                    // The buffer ends up holding only the row set; for example, rows 1 and 3
                    // sharing a name leave a set of 1 and 3, appended in the set's string form.
                    errorMsg.append(seqindex);
                }
            }
            if (errorMsg.length() > 0) {
                error.append(errorMsg).append(ResManager.loadKDString("行相同", "TaskRuleChildSaveValidatorPlugin_8", "ssc-task-opplugin")).append("\n\r");
                iserror = true;
            }
        }

        if (iserror) {
            return errorInfo.append(error);
        }
        return null;
    }

    /**
     * Counts level rows marked isdefault and returns an error unless exactly one is set; an empty
     * entry counts as zero and fails.
     */
    private StringBuffer validatorSystemRecord(ExtendedDataEntity extendedDataEntity, String entryName, String entry) {
        StringBuffer error = new StringBuffer(entry).append(ResManager.loadKDString("分录：", "TaskRuleChildSaveValidatorPlugin_7", "ssc-task-opplugin"));
        boolean isdefault;
        int defaultNum = 0;

        DynamicObjectCollection objects = (DynamicObjectCollection) extendedDataEntity.getValue(entryName);
        for (DynamicObject obj : objects) {
            isdefault = obj.getBoolean("isdefault");
            if (isdefault) {
                defaultNum++;
            }

        }
        if (defaultNum == 0) {
            error.append(ResManager.loadKDString("未选择默认优先级", "TaskRuleChildSaveValidatorPlugin_20", "ssc-task-opplugin"));
            return error;
        } else if (defaultNum > 1) {
            error.append(ResManager.loadKDString("只能设置一条默认优先级", "TaskRuleChildSaveValidatorPlugin_21", "ssc-task-opplugin"));
            return error;
        }
        return null;

    }

}
