/*
 * Implements the ABS expression function with one declared parameter. validate checks the
 * argument's node type, and evalute computes the value at run time. A number is returned as a
 * double absolute value, and a boolean is mapped to 1 or 0. support accepts every language.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回数值的绝对值，即大于或等于0的值。
 * <p>
 * ABS(ABS(-5.5) / ABS(5.5)) = ABS(5.5 / 5.5) = ABS(1) = 1
 */
public final class ABS extends Function {

    private static final long serialVersionUID = 7341316938003226357L;

    public ABS() {
        this.parameters().add(new Parameter("value", 0, "数值"));
    }

    @Override
    public String name() {
        return "ABS";
    }

    @Override
    public String title() {
        return "求数值绝对值";
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public String category() {
        return "数学函数";
    }

    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Only the first argument is checked. When its type is one of the four accepted codes,
        // validate returns that same type, so the caller sees the input's type rather than the
        // fixed code from getResultType.
        IASTNode p = parameters.get(0);
        int pType = p.getType(context);
        switch (pType) {
            case 0:
            case 1:
            case 3:
            case 10:
                return pType;
            default:
                throw new SyntaxException(p.getToken(), "参数类型不匹配。");
        }
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // A number is widened to double before Math.abs, so ABS(-5) yields 5.0 rather than an
        // integer. A boolean never reaches Math.abs: true becomes 1 and false becomes 0.
        Object obj = parameters.get(0).evaluate(context);
        if ((obj == null)) {
            return null;
        }
        if ((obj instanceof Number)) {
            return Math.abs(((Number) obj).doubleValue());
        } else if ((obj instanceof Boolean)) {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        } else {
            throw new SyntaxException("ABS()的参数值必须为数值或布尔类型");
        }
    }

    @Override
    public boolean support(Language lang) {
        return true;
    }
}
