/*
 * Plain holder of a rule expression string, null until setExpression is called.
 */
package kd.ssc.enums.achieve;

/**
 * 计算指标的规则（ruleexpjson_tag），表达式中的变量为计算因子编码
 */
public class TargetRule {

    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
