/*
 * Supplies the constant logical value TRUE. It declares no parameters and evaluates to
 * Boolean.TRUE whatever the context. Like the other logic functions it reports result type code 1,
 * and it is reported as unsupported for JavaScript.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回逻辑值 True
 * 
 */
public final class TRUE extends Function {
    private static final long serialVersionUID = -2895524595431875070L;

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // The argument list is ignored, so extra arguments never change the result.
        return Boolean.TRUE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "TRUE";
    }

    @Override
    public String title() {
        return "返回逻辑值True";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    /** 什么都不做 */
    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
    }

}
