/*
 * Tests whether its argument evaluates to a Java Number, returning TRUE or FALSE and never null.
 * Only formula, Excel and explain output are offered, and Excel receives the name ISNUMBER.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 判断参数值是否为数值
 */
public final class IsNumber extends Function {

    private static final long serialVersionUID = 1781825904561307832L;

    public IsNumber() {
        // Numeric text such as "12" is a String, so it gives FALSE.
        this.parameters().add(new Parameter("value", 0, "值"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Null and every other value give FALSE.
        return parameters.get(0).evaluate(context) instanceof Number ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "IsNumber";
    }

    @Override
    public String title() {
        return "判断参数值是否为数值";
    }

    @Override
    public boolean support(Language lang) {
        // No SQL form.
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Other supported languages write IsNumber.
        return lang == Language.EXCEL ? "ISNUMBER" : this.name();
    }

}
