/*
 * Negates one logical argument. Null stays null, TRUE becomes FALSE, FALSE becomes TRUE, and any
 * other type raises a SyntaxException. For SQL it builds no text itself: it wraps its argument in
 * the Not operator node and lets that node interpret itself for Language.SQL. JavaScript is
 * reported as unsupported.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.Not;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 对逻辑值取反
 * 
 */
public final class NOT extends Function {
    private static final long serialVersionUID = -8040996917761229511L;

    public NOT() {
        this.parameters().add(new Parameter("value", 1, "逻辑表达式"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        // Null is returned before the type check, so NOT(null) yields null rather than an error.
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof Boolean)) {
            throw new SyntaxException("NOT()函数的第一个参数必须为布尔类型");
        }
        return (Boolean) obj ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "NOT";
    }

    @Override
    public String title() {
        return "对逻辑值取反";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // A fresh operator node is built on each call, with a null first constructor argument and
        // the existing argument node as its operand.
        Not node = new Not(null, children.get(0));
        node.interpret(context, buffer, Language.SQL, info);
    }
}
