/*
 * Blocks saving scenario types whose number is already held by a different stored record. All
 * numbers in the batch are looked up in one query against ssc_scenario_type. Each stored row is
 * then compared with every entity being saved.
 */
package kd.ssc.task.opplugin.monitor.validator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScenarioTypeSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Collects the number of every entity in the batch, so a single "in" query covers them
        // all.
        List<String> numbers = Arrays.stream(dataEntities)
                .map(d -> d.getDataEntity().getString("number"))
                .collect(Collectors.toList());
        DynamicObjectCollection dbValues = QueryServiceHelper.query("ssc_scenario_type", "id,number,name", new QFilter("number", "in", numbers).toArray());
        // If none of the numbers exist yet, nothing can clash.
        if(dbValues.isEmpty()){
            return;
        }
        for (DynamicObject dbValue : dbValues) {
            String number = dbValue.getString("number");
            long id = dbValue.getLong("id");
            String name = dbValue.getString("name");
            for (ExtendedDataEntity dataEntity : dataEntities) {
                // A stored row with the same number but the entity's own pk is that record being
                // saved again, so it is not a conflict. Only a different id triggers the error,
                // which names the clashing number and the stored name.
                if(number.equals(dataEntity.getDataEntity().getString("number")) && id != (long)dataEntity.getBillPkId()){
                    String errorMsg = String.format(ResManager.loadKDString("保存失败，编码已经存在（%1$s-%2$s）*该编码及对应的场景类型名称。"
                            ,"ScenarioTypeSaveValidator_0", "ssc-task-opplugin"),number,name);
                    this.addErrorMessage(dataEntity,errorMsg);
                }
            }
        }
    }
}
