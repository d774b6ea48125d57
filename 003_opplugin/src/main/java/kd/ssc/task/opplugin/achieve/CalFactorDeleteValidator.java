/*
 * Blocks the deletion of calculation factors that are preset or that an indicator rule still uses.
 * A single query collects the variable names used in the rule expressions of type "0" indicators,
 * and maps each name to the first indicator found using it. Each factor being deleted is then
 * checked: a preset factor gets a preset error, and any other factor whose number appears in the
 * map gets an error naming that indicator.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.enums.achieve.TargetRule;

/**
 * @description: 计算因子删除校验类
 */
public class CalFactorDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        // The map is built once for the whole batch, not once per factor, because every record is
        // checked against the same set of rules.
        Map<String, String> calFacotrAchieveTargetMap = usedCalFactor();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            //不允许删除预置计算因子
            Boolean isPreset = dynamicObject.getBoolean("ispreset");
            if (isPreset) {
                addErrorMessage(dataEntity, ResManager.loadKDString("预置计算因子不允许删除。","CalFactorDeleteValidator_0","ssc-task-opplugin",new Object[0]));
            } else {
                String number = dynamicObject.getString("number");
                // A factor counts as in use when its number matches a variable name in some
                // expression exactly, case included.
                String useThisAchieveTarget = calFacotrAchieveTargetMap.get(number);
                if (!StringUtils.isEmpty(useThisAchieveTarget)) {
                    addErrorMessage(dataEntity,  String.format(ResManager.loadKDString("该计算因子被绩效指标%s所引用，不允许删除。", "CalFactorDeleteValidator_1", "ssc-task-opplugin", new Object[0]),
                            useThisAchieveTarget));
                }
            }
        }
    }

    /**
     * 收集计算指标表达式中引用的计算因子编码及首个引用它的指标名称
     */
    private Map<String,String> usedCalFactor(){
        Map<String, String> calFacotrAchieveTargetMap = new HashMap<>(10);
        // Only type "0" indicators are scanned, so a factor used only by indicators of other types
        // can still be deleted.
        QFilter calIndicator = new QFilter("targettype", "=", "0");
        DynamicObjectCollection sscAchieveTargets = QueryServiceHelper.query("ssc_achievetarget",
                "id,number,name,ruleexpjson_tag", new QFilter[]{calIndicator});
        for (DynamicObject sscAchieveTarget : sscAchieveTargets) {
            String ruleexpjson = sscAchieveTarget.getString("ruleexpjson_tag");
            // Each rule is stored as JSON in "ruleexpjson_tag". It is parsed into a TargetRule,
            // and its expression is parsed so the variable names can be read.
            TargetRule targetRule = SerializationUtils.fromJsonString(ruleexpjson,TargetRule.class);
            BOSExpression bosExpression = new BOSExpression(targetRule.getExpression());
            String name = sscAchieveTarget.getString("name");
            Set<String> vars = bosExpression.getVars();
            for(String var:vars){
                // The first indicator returned by the query wins: if A and then B both use "x",
                // the error names A.
                if(!calFacotrAchieveTargetMap.containsKey(var)) {
                    calFacotrAchieveTargetMap.put(var, name);
                }
            }
        }
        return calFacotrAchieveTargetMap;
    }
}
