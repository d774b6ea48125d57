// Stand-in for the platform's CRFormula: a formula as its JSON form holds it.
package kd.bos.entity.botp;

public class CRFormula {

    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
