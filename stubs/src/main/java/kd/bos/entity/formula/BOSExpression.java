// Stand-in for the platform's BOSExpression: a formula text and the variables that it names.
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BOSExpression {

    /** An identifier that is not a function name (not followed by "("). */
    private static final Pattern VAR = Pattern.compile("\\b[A-Za-z_][A-Za-z0-9_]*\\b(?!\\s*\\()");

    private final String expr;

    public BOSExpression(String expr) {
        this.expr = expr;
    }

    public Set<String> getVars() {
        Set<String> vars = new LinkedHashSet<>();
        Matcher matcher = VAR.matcher(expr == null ? "" : expr);
        while (matcher.find()) {
            vars.add(matcher.group());
        }
        return vars;
    }
}
