/*
 * Checks each entity before it is saved. Entities whose "subject" flag is false must have a number
 * and a question that no other record of the same entity type uses. When robot use is on, the
 * answer must stay within a length limit, and the question and its similar phrasings must not
 * repeat. Each check adds its message to one builder per entity, and a non-empty builder becomes a
 * single Error-level message. Entities with the flag set skip every check.
 */
package kd.ssc.task.opplugin.smartcs;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.opplugin.smartcs.constant.Constant;

public class InfoSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringBuilder builder = new StringBuilder();

            Boolean isSubject = (Boolean)dataEntity.getValue("subject");
            if (!isSubject) {
                // numberValidator runs first and appends without a ';' separator, which works only
                // because the builder is still empty at this point; keep it first or give it a
                // separator.
                numberValidator(dataEntity, builder);
                nameValidator(dataEntity, builder);
                answerLengthValidator(dataEntity, builder);
                repetitionValidator(dataEntity, builder);
            }
            if (builder.length() > 0) {
                this.addMessage(dataEntity, builder.toString(), ErrorLevel.Error);
            }
        }
    }

    private void repetitionValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        // The set starts with the main question and gains each distinct non-blank phrasing. The
        // first repeat adds one message and stops the loop. For example, question "A" with
        // phrasings "B" and "A" fails on the second "A".
        Set<String> questionSet = new HashSet<>(6);
        DynamicObjectCollection simques = (DynamicObjectCollection)dataEntity.getValue("quesentry");
        // Concatenating with "" turns a null question into the text "null", so the set never holds
        // null.
        String question = dataEntity.getValue("question") + "";
        questionSet.add(question);
        for(DynamicObject dyo : simques) {
            String eachSimQues = dyo.getString("similarques");
            // Blank phrasings are skipped, so empty entry rows never count as duplicates.
            if (!StringUtils.isNotBlank(eachSimQues)) {
                continue;
            }
            if (!questionSet.contains(eachSimQues)) {
                questionSet.add(eachSimQues);
                continue;
            }
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(ResManager.loadKDString("包括相似问法在内的问题描述有重复，请删除重复描述。",
                "InfoSaveValidator_3", "ssc-task-opplugin"));
            break;
        }
    }

    private void answerLengthValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        String answer = dataEntity.getValue("answer").toString();
        Boolean isUsedRebort = (Boolean)dataEntity.getValue("rebortuse");
        // A null robot-use flag counts as off. The limit is Constant.MAX_ANSWER_LENGTH, measured
        // in Java string length.
        if (isUsedRebort != null && isUsedRebort) {
            if (answer.length() > Constant.MAX_ANSWER_LENGTH) {
                if (builder.length() > 0) {
                    builder.append(';');
                }
                builder.append(ResManager.loadKDString("答案字段过长,长度不能超过300个字。",
                        "InfoSaveValidator_4", "ssc-task-opplugin"));
            }
        }
    }

    private void nameValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        Object pkId = getPkId(dataEntity);
        Object question = dataEntity.getValue("question") + "";
        QFilter questionFilter = new QFilter("question", "=", question);
        // Excluding the record's own pk lets an existing record be saved again unchanged. For a
        // new record the pk is 0, so no real record is excluded.
        QFilter idFilter = new QFilter("id", "!=", pkId);
        String entity = dataEntity.getDataEntity().getDataEntityType().getName();
        if (QueryServiceHelper.exists(entity, new QFilter[]{questionFilter, idFilter})) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(ResManager.loadKDString("问题已存在。",
                    "InfoSaveValidator_2", "ssc-task-opplugin"));
        }
    }

    private void numberValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        Object pkId = getPkId(dataEntity);
        Object number = dataEntity.getValue("number");
        QFilter numberFilter = new QFilter("number", "=", number);
        QFilter idFilter = new QFilter("id", "!=", pkId);
        String entity = dataEntity.getDataEntity().getDataEntityType().getName();
        if (QueryServiceHelper.exists(entity, new QFilter[]{numberFilter, idFilter})) {
            builder.append(ResManager.loadKDString("编码已存在", "InfoSaveValidator_0", "ssc-task-opplugin"));
        }
    }

    /**
     * Any pk that is not a Long, such as one not yet assigned, maps to 0.
     */
    private Long getPkId(ExtendedDataEntity dataEntity) {
        Object pkId = dataEntity.getBillPkId();
        if (pkId instanceof Long) {
            return (Long)pkId;
        } else {
            return 0L;
        }
    }
}
