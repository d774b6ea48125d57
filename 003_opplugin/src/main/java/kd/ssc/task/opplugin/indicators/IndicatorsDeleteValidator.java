/*
 * Blocks deleting an indicator when another non-manual indicator's formula uses its number as a
 * variable. All non-manual indicators are loaded once per validation run. Each record being
 * deleted is then checked by number against that same array, and any hit adds an error to that
 * record.
 */
package kd.ssc.task.opplugin.indicators;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.enums.indicators.IndicatorsTypeEnum;

public class IndicatorsDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {

        // Manual indicators are excluded, so only the formulas of the other indicator types are
        // scanned for references.
        QFilter qFilter = new QFilter("indicatorstype", "!=", IndicatorsTypeEnum.MANUAL.getType());
        DynamicObject[] indicatorsData = BusinessDataServiceHelper.load("som_indicators_lib",
                "id,name,number,calformulajson", new QFilter[]{qFilter});

        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String number = dynamicObject.getString("number");

            //遍历计算类型的指标，检查被删除的指标是否被其他指标引用
            boolean referenced = checkIndicatorsReference(indicatorsData, number);
            if(referenced) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该指标被其他指标所引用，无法删除。",
                        "IndicatorsDeleteValidator_0",
                        "ssc-task-opplugin", new Object[0]));
            }
        }


    }

    /**
     * Returns true at the first other indicator whose parsed formula expression lists targetNumber
     * among its variables. A null or empty array means there are no references.
     */
    private boolean checkIndicatorsReference(DynamicObject[] indicatorsData,
                                             String targetNumber) {
        if (indicatorsData == null || indicatorsData.length == 0) {
            return false;
        }

        for(DynamicObject indicators : indicatorsData) {
            String number = indicators.getString("number");
            // Skips the indicator's own record so it cannot count as referencing itself.
            if(targetNumber.equals(number)) {
                continue;
            }

            String calFormulaJson = indicators.getString("calformulajson");
            CRFormula crFormula = SerializationUtils.fromJsonString(calFormulaJson, CRFormula.class);
            BOSExpression bosExpression = new BOSExpression(crFormula.getExpression());
            // Example: if another indicator's expression yields vars {SALES, ORDERS}, deleting
            // ORDERS is blocked while deleting COST is not.
            Set<String> vars = bosExpression.getVars();
            if (vars.contains(targetNumber)) {
                return true;
            }
        }

        return false;
    }


}
