package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.IfThenElse;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 按条件返回两个值之一，IF-THEN-ELSE表达式的函数形式
 * <p>
 * 例子：<code>IfThen(1>0, "a", "b") = "a"</code>
 * </p>
 */
public final class IfThen extends Function {
    private static final long serialVersionUID = -6607468624735263410L;

    public IfThen() {
        this.parameters().add(new Parameter("condition", 1, "条件"));
        this.parameters().add(new Parameter("then", 0, "条件成立时的值"));
        this.parameters().add(new Parameter("else", 0, "条件不成立时的值", true));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // The condition is judged as IfThenElse does: null is false and a number is true when not
        // 0. Only the chosen branch is evaluated, and a missing ELSE gives null.
        if (parameters.get(0).judge(context)) {
            return parameters.get(1).evaluate(context);
        }
        return parameters.size() > 2 ? parameters.get(2).evaluate(context) : null;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Called with null parameters by toDeclaration.
        if (parameters == null) {
            return 0;
        }
        int thenType = parameters.get(1).getType(context);
        if (parameters.size() < 3) {
            return thenType;
        }
        return IfThenElse.getType(context, thenType, parameters.get(2).getType(context));
    }

    @Override
    public String name() {
        return "IfThen";
    }

    @Override
    public String title() {
        return "按条件返回两个值之一";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.EXCEL ? "IF" : this.name();
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // SQL reuses the IfThenElse operator node, so the function and the IF keyword produce the
        // same CASE WHEN text.
        IfThenElse node = new IfThenElse(null, children.get(0), children.get(1),
                children.size() > 2 ? children.get(2) : null);
        node.interpret(context, buffer, Language.SQL, info);
    }

}
