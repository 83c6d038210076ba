/*
 * Implements Mod, the remainder of divided by divisor. evalute uses Java's % operator on doubles.
 * toSQL delegates to the inherited rendering and adds a zero-divisor guard when the divisor is not
 * static.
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
 * 返回两数相除的余数。参数 divided 是被除数； divisor 是除数。
 */
public final class Mod extends Function {

    private static final long serialVersionUID = -8535355747585116228L;

    public Mod() {
        this.parameters().add(new Parameter("divided", 3, "被除数"));
        this.parameters().add(new Parameter("divisor", 3, "除数"));
    }

    @Override
    public String category() {
        return "数学函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if ((obj == null)) {
            return null;
        }
        if (!(obj instanceof Number)) {
            throw new SyntaxException("Mod()的第一个参数值必须为数值类型");
        }
        Number divided = (Number) obj;
        // The divisor is evaluated only after the dividend is known to be a non-null number. A
        // null dividend therefore returns before the second argument is touched.
        obj = parameters.get(1).evaluate(context);
        if ((obj == null)) {
            return null;
        }
        if (!(obj instanceof Number)) {
            throw new SyntaxException("Mod()的第二个参数值必须为数值类型");
        }
        Number divisor = (Number) obj;
        // A zero divisor makes evalute return the dividend itself, so Mod(7, 0) gives 7.0. The
        // non-static SQL branch below gives NULL for that case.
        if (Math.abs(divisor.doubleValue()) <= 0) {
            return divided.doubleValue();
        }
        double d1 = divided.doubleValue();
        double d2 = divisor.doubleValue();
        // Java's % keeps the sign of the dividend: Mod(-7, 3) gives -1.0 and Mod(7, -3) gives 1.0.
        // It also works on fractions, so Mod(5.5, 2) gives 1.5.
        return (d1 % d2);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public String name() {
        return "Mod";
    }

    @Override
    public String title() {
        return "求两数相除的余数";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        // 除数不是常量时，除数为0则结果为NULL
        if (!children.get(1).isStatic(context)) {
            buffer.append(" CASE WHEN ");
            children.get(1).interpret(context, buffer, Language.SQL, info);
            buffer.append("=0 THEN NULL ELSE ");
            super.toSQL(context, children, buffer, info);
            buffer.append(" END");
            return;
        }
        // A static divisor gets no CASE wrapper, and the inherited toSQL output is used unchanged.
        super.toSQL(context, children, buffer, info);
    }
}
