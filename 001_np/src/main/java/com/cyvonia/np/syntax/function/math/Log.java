/*
 * Implements Log(value, base), which computes the logarithm of value to any base. evalute uses the
 * change-of-base rule, and toSQL emits a two-argument LOG call.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 根据指定的底数，求指定数值的对数。
 */
public class Log extends Function {

    private static final long serialVersionUID = 7432384643924476081L;

    public Log() {
        this.parameters().add(new Parameter("value", 3, "数值"));
        this.parameters().add(new Parameter("base", 3, "底数"));
    }

    @Override
    public String category() {
        return "数学函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Both arguments are evaluated before any check, and the result is null if either one is
        // null.
        Object p1 = parameters.get(0).evaluate(context);
        Object p2 = parameters.get(1).evaluate(context);
        if ((p1 == null) || (p2 == null)) {
            return null;
        }
        if (!(p1 instanceof Number)) {
            throw new SyntaxException("Log()第一个参数必须为数值类型");
        }
        if (!(p2 instanceof Number)) {
            throw new SyntaxException("Log()第二个参数必须为数值类型");
        }
        double d1 = ((Number) p1).doubleValue();
        double d2 = ((Number) p2).doubleValue();
        // The value and the base must both be strictly positive, because Math.log of zero or a
        // negative number is not finite.
        if (d1 <= 0) {
            throw new SyntaxException("参与运算的数值必须大于0");
        }
        if (d2 <= 0) {
            throw new SyntaxException("底数必须大于0");
        }
        // Math.log(1) is 0, so a base of 1 has no logarithm.
        if (d2 == 1) {
            throw new SyntaxException("底数不能为1");
        }
        // Both logarithms here are natural logarithms. For example, Log(8, 2) is log(8)/log(2) =
        // 3.0.
        return Math.log(d1) / Math.log(d2);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 3;
    }

    @Override
    public String name() {
        return "Log";
    }

    @Override
    public String title() {
        return "求指定数值的对数";
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        // The SQL LOG call takes the base first and the value second, which is the reverse of this
        // function's parameter order. The children are therefore interpreted as index 1, then
        // index 0, so Log(8, 2) becomes LOG(2, 8).
        buffer.append("LOG(");
        children.get(1).interpret(context, buffer, Language.SQL, info);
        buffer.append(", ");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(")");
    }

    @Override
    public int getNumScale() {
        return -100;
    }
}
