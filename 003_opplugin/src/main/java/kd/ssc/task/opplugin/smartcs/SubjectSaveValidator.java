/*
 * Blocks saving a record flagged as a subject when another record of the same entity type already
 * has the same subjectnum. Messages for one entity are gathered in a StringBuilder and posted as a
 * single error.
 */
package kd.ssc.task.opplugin.smartcs;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SubjectSaveValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			StringBuilder builder = new StringBuilder();
			// Only entities whose subject flag is true get the duplicate-number check; the others
			// produce no message.
			Boolean isSubject = (Boolean) dataEntity.getValue("subject");
			if (isSubject) {
				numberValidator(dataEntity, builder);
			}
			// An error is added only when a check appended text, so an entity that passes gets no
			// message.
			if (builder.length() > 0) {
				this.addMessage(dataEntity, builder.toString(), ErrorLevel.Error);
			}
		}
    }

    private void numberValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        Long pkId = getPkId(dataEntity);
        Object number = dataEntity.getValue("subjectnum");
        QFilter numberFilter = new QFilter("subjectnum", "=", number);
        // Excludes the record being saved, so its own stored row is not a duplicate. For example,
        // saving record 42 with subjectnum A01 looks for subjectnum = A01 and id != 42.
        QFilter idFilter = new QFilter("id", "!=", pkId);
        // The query runs against the record's own entity type, so numbers must be unique within
        // that entity only.
        String entity = dataEntity.getDataEntity().getDataEntityType().getName();
        if (QueryServiceHelper.exists(entity, new QFilter[] { numberFilter, idFilter })) {
            builder.append(ResManager.loadKDString("类目编码已存在。", "SubjectSaveValidator_0", "ssc-task-opplugin", new Object[0]));
        }
    }

    private void nameValidator(ExtendedDataEntity dataEntity, StringBuilder builder) {
        Long pkId = getPkId(dataEntity);
        Object name = dataEntity.getValue("name") + "";
        QFilter nameFilter = new QFilter("name", "=", name);
        QFilter idFilter = new QFilter("id", "!=", pkId);
        String entity = dataEntity.getDataEntity().getDataEntityType().getName();

        if (QueryServiceHelper.exists(entity, new QFilter[] { nameFilter, idFilter })) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(ResManager.loadKDString("类目名称已存在", "SubjectSaveValidator_1", "ssc-task-opplugin", new Object[0]));
        }
    }

    /**
     * Returns the bill primary key when it is a Long. Any other value, such as null, becomes 0L,
     * so the id filter then excludes only id 0.
     */
    private Long getPkId(ExtendedDataEntity dataEntity) {
        Object pkId = dataEntity.getBillPkId();
        if (pkId instanceof Long) {
			return (Long) pkId;
		}
        return 0L;
    }
}
