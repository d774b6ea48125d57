/*
 * Checks indicator records on save. Every record must have a number that starts with a letter and
 * uses only letters, digits and underscores. Base indicators then pass through a chain of
 * required-field checks, and composite indicators must carry both the formula text and the formula
 * JSON. Each failed check records one error and moves on to the next record, so a record reports
 * at most one problem. Types that match neither base nor composite get only the number check.
 */
package kd.ssc.task.opplugin.indicators;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.enums.indicators.DateRangeEnum;
import kd.ssc.enums.indicators.IndicatorsTypeEnum;

public class IndicatorsSaveValidator extends AbstractValidator {

    private static final String COMPOSITE_INDICATORS_TYPE_ID = "1570359605291622400";

    @Override
    public void validate() {
        for(ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject indicators = dataEntity.getDataEntity();
            // A null or empty number passes checkEngLetter, so this check only rejects badly
            // formed non-empty numbers.
            String number = indicators.getString("number");
            boolean engLetter = checkEngLetter(number);
            if(!engLetter) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("编码不符合规则，请采用英文字母、数字和下划线命名。",
                        "IndicatorsSaveValidator_6", "ssc-task-opplugin", new Object[0]));
                // Skipping here avoids also reporting type-specific errors for a record whose
                // number is already invalid.
                continue;
            }

            String indicatorsType = indicators.getString("indicatorstype");

            // The base type is matched ignoring case, while the composite branch below compares
            // case-sensitively.
            if(IndicatorsTypeEnum.BASE.getType().equalsIgnoreCase(indicatorsType)) {
                //先验证【 * unit】
                Object unit = indicators.get("unit");
                if (unit == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("单位不能为空。",
                            "IndicatorsSaveValidator_7",
                            "ssc-task-opplugin", new Object[0]));
                    // Each continue in this branch stops at the first missing field, so fields are
                    // reported one at a time in this order: unit, business object, date mapping,
                    // date type, custom dates, statistical scope, dimension mapping, formula.
                    continue;
                }


                //验证【 * bizobject】
                DynamicObject bizObject = indicators.getDynamicObject("bizobject");
                if (bizObject == null) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("业务对象不能为空。",
                            "IndicatorsSaveValidator_0",
                            "ssc-task-opplugin", new Object[0]));
                    continue;
                }

                //验证【 * datemapping】
                String dateMapping = indicators.getString("datemapping");
                if (StringUtils.isEmpty(dateMapping)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("时间字段映射不能为空。",
                            "IndicatorsSaveValidator_1",
                            "ssc-task-opplugin", new Object[0]));
                    continue;
                }

                //验证【 * datetype】
                String dateType = indicators.getString("datetype");
                if (StringUtils.isEmpty(dateType)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("时间范围不能为空。",
                            "IndicatorsSaveValidator_2",
                            "ssc-task-opplugin", new Object[0]));
                    continue;
                }

                // Only the custom date range needs explicit dates; for any other date type the
                // begin and end fields are not checked.
                if (DateRangeEnum.CUSTOM.getType().equals(dateType)) {
                    Date beginDate = indicators.getDate("datebegin");
                    Date endDate = indicators.getDate("dateend");
                    // Example: a custom range with a begin date but no end date fails here, and
                    // the later scope, mapping and formula checks are not reached.
                    if (beginDate == null || endDate == null) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("开始结束时间不能为空。",
                                "IndicatorsSaveValidator_8",
                                "ssc-task-opplugin", new Object[0]));
                        continue;
                    }
                }

                //验证【 * 统计范围 dimensionstatistical】
                String dimensionStatistical = indicators.getString("dimensionstatistical");
                if (StringUtils.isEmpty(dimensionStatistical)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("统计范围不能为空。",
                            "IndicatorsSaveValidator_3",
                            "ssc-task-opplugin", new Object[0]));
                    continue;
                }

                //验证【 * 维度字段映射 dimensionmapping】
                String dimensionMapping = indicators.getString("dimensionmapping");
                if (StringUtils.isEmpty(dimensionMapping)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("维度字段映射不能为空。",
                            "IndicatorsSaveValidator_4",
                            "ssc-task-opplugin", new Object[0]));
                    continue;
                }

                //验证【 * 计算公式 calformula、calformulajson】
                String calFormulaJson = indicators.getString("calformulajson");
                String calFormula = indicators.getString("calformula");
                // Both the display formula and its JSON form must be present. No continue is
                // needed because this is the last check for the record.
                if (StringUtils.isEmpty(calFormula) || StringUtils.isEmpty(calFormulaJson)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("计算公式不能为空。",
                            "IndicatorsSaveValidator_5",
                            "ssc-task-opplugin", new Object[0]));
                } else {
                    // Reached only when both strings are non-empty. A JSON formula whose
                    // expression is empty still fails with the same message as a missing formula.
                    CRFormula crFormula = SerializationUtils.fromJsonString(calFormulaJson, CRFormula.class);
                    String expression = crFormula.getExpression();
                    if (StringUtils.isEmpty(expression)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("计算公式不能为空。",
                                "IndicatorsSaveValidator_5",
                                "ssc-task-opplugin", new Object[0]));
                    }
                }
            } else if(IndicatorsTypeEnum.COMPOSITE.getType().equals(indicatorsType)) {
                String calFormulaJson = indicators.getString("calformulajson");
                String calFormula = indicators.getString("calformula");
                if (StringUtils.isEmpty(calFormula) || StringUtils.isEmpty(calFormulaJson)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("计算公式不能为空。",
                            "IndicatorsSaveValidator_5",
                            "ssc-task-opplugin", new Object[0]));
                }
            }



        }
    }

    /**
     * Returns true for null or empty input. Otherwise the whole string must start with an ASCII
     * letter followed only by letters, digits or underscores. Example: "order_count1" passes,
     * while "1count" and "order-count" fail.
     */
    private static boolean checkEngLetter(String number){
        if(null ==  number ||number.isEmpty()){
            return true;
        }
        String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";
        Pattern pattern = Pattern.compile(eng);
        Matcher matcher = pattern.matcher(number);
        if(matcher.matches()){
            return true;
        }else{
            return false;
        }
    }

}
