/*
 * Implements Log10, the base-10 logarithm. evalute returns Math.log10 of a positive numeric
 * argument, and toSQL emits LOG with 10 as the base. support excludes JavaScript.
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
 * 求指定数值的10为底的对数
 */
public class Log10 extends Function {

    private static final long serialVersionUID = 7285174315906290673L;

    public Log10() {
        this.parameters().add(new Parameter("value", 3, "数值"));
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
            throw new SyntaxException("Log10()的参数值必须为数值类型");
        }
        Number value = (Number) obj;
        // Zero and negative values raise a SyntaxException, while a null argument has already
        // returned null. For example, Log10(1000) gives 3.0 and Log10(0.01) gives -2.0.
        if (value.doubleValue() <= 0) {
            throw new SyntaxException("参数值必须大于0");
        }
        return Math.log10(value.doubleValue());
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 3;
    }

    @Override
    public String name() {
        return "Log10";
    }

    @Override
    public String title() {
        return "求指定数值的10为底的对数";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) throws InterpretException {
        // The base 10 is written as the first argument, matching the base-first order that
        // Log.toSQL uses, so Log10(x) becomes LOG(10, x).
        buffer.append(" LOG(10,");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(") ");
    }

    @Override
    public int getNumScale() {
        return -100;
    }
}
