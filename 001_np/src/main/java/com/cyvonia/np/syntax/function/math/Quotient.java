/*
 * Implements Quotient, the integer part of divided / divisor truncated toward zero. evalute
 * computes it in Java and returns null for a zero divisor. toSQL builds a CASE expression that
 * reaches the same truncation with ROUND and a 0.5 offset, using Divide, Plus and Minus operator
 * nodes to render the arithmetic.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.Divide;
import com.cyvonia.np.syntax.operator.Minus;
import com.cyvonia.np.syntax.operator.Plus;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回两数相除的整数部分。
 * 例：QUOTIENT(2000.3314,1000)的返回值为 2
 */
public final class Quotient extends Function {

    private static final long serialVersionUID = 6046809602959822525L;

    public Quotient() {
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
            throw new SyntaxException("Quotient()的第一个参数值必须为数值类型");
        }
        Number divided = (Number) obj;
        obj = parameters.get(1).evaluate(context);
        if ((obj == null)) {
            return null;
        }
        if (!(obj instanceof Number)) {
            throw new SyntaxException("Quotient()的第二个参数值必须为数值类型");
        }
        Number divisor = (Number) obj;
        // 为了与sql保持一致，此处返回null
        if (Math.abs(divisor.doubleValue()) <= 0) {
            return null;
        }
        // Casting to long truncates toward zero, and the result is converted back to double. For
        // example, 2000.3314 / 1000 = 2.0003314 gives 2.0, and -7 / 2 = -3.5 gives -3.0.
        return (double) (long) (divided.doubleValue() / divisor.doubleValue());
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public String name() {
        return "Quotient";
    }

    @Override
    public String title() {
        return "求两数相除的整数部分";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        // Each argument is rendered once into its own buffer because its SQL text is repeated in
        // several WHEN tests.
        StringBuilder val1 = new StringBuilder();
        StringBuilder val2 = new StringBuilder();
        children.get(0).interpret(context, val1, Language.SQL, info);
        children.get(1).interpret(context, val2, Language.SQL, info);
        buffer.append("ROUND(");
        // This Divide node is built on the argument nodes themselves and is rendered twice below,
        // once inside Plus and once inside Minus.
        Divide divide = new Divide(null, children.get(0), children.get(1), false);
        buffer.append(" (CASE WHEN ");
        buffer.append(val2).append("=0 THEN NULL WHEN ");
        buffer.append(val1).append("=0 THEN 0 WHEN ");
        buffer.append(val1).append(" IS NULL THEN NULL WHEN ");
        buffer.append(val2).append(" IS NULL THEN NULL WHEN (");
        // When the signs differ the quotient is negative, so 0.5 is added before ROUND: -7 / 2 =
        // -3.5 becomes -3.0, which rounds to -3. Otherwise 0.5 is subtracted: 2000.3314 / 1000 =
        // 2.0003314 becomes 1.5003314, which rounds to 2.
        buffer.append(val2).append(">0 AND ").append(val1).append("<0) OR (");
        buffer.append(val2).append("<0 AND ").append(val1).append(">0) THEN ");
        new Plus(null, divide, new DataNode(null, 0.5)).interpret(context, buffer, Language.SQL, info);
        buffer.append(" ELSE ");
        new Minus(null, divide, new DataNode(null, 0.5)).interpret(context, buffer, Language.SQL, info);
        buffer.append(" END) , 0)");
    }

    @Override
    public int getNumScale() {
        return 0;
    }
}
