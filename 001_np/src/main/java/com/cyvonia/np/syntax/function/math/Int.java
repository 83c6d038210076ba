/*
 * Implements Int, which floors its numeric argument. evalute does this in Java, and toSQL emits an
 * equivalent SQL expression. support excludes JavaScript, and getNumScale reports 0.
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
 * 将数值向下取整为最接近的整数。
 */
public final class Int extends Function {

    private static final long serialVersionUID = -5287205447201198097L;

    public Int() {
        this.parameters().add(new Parameter("value", 3, "数值"));
    }

    @Override
    public String name() {
        return "Int";
    }

    @Override
    public String title() {
        return "返回取整的整数";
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
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
		if((obj == null)) {
			return null;
		}
        if (!(obj instanceof Number)) {
            throw new SyntaxException("Int()的参数值必须为数值类型");
        }
		Number value = (Number)obj;
        // Math.floor rounds toward negative infinity before the cast to int, so 2.7 gives 2 and
        // -2.3 gives -3. A value outside the int range is clamped to Integer.MIN_VALUE or
        // Integer.MAX_VALUE by the cast.
        return (int)Math.floor(value.doubleValue());
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        IASTNode child = children.get(0);
        // The argument is rendered once into its own buffer because its SQL text is repeated three
        // times in the CASE expression below.
        StringBuilder val = new StringBuilder();
        child.interpret(context, val, Language.SQL, info);
        buffer.append("ROUND(");
        // A zero stays 0. A positive value is lowered by 0.5 before rounding to 0 decimals, so 2.7
        // becomes ROUND(2.2, 0) = 2; a negative value is floored, as in evalute.
        buffer.append(" (CASE WHEN ");
        buffer.append(val).append("=0");
        buffer.append(" THEN 0 WHEN ");
        buffer.append(val).append(">0");
        buffer.append(" THEN ").append(val).append("-0.5 ELSE FLOOR(");
        buffer.append(val).append(") END) ");
        // The CASE result is wrapped in ROUND(..., 0), and that rounding is what turns the
        // positive branch's 0.5 offset into a floor.
        buffer.append(", 0) ");
    }

    @Override
    public int getNumScale() {
        return 0;
    }
}
